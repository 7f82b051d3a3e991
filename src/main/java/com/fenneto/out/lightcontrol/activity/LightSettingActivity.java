/*
 * Lets the user remove one mesh light, either by kicking it out (send a node reset and wait for
 * its reply) or by deleting it (send a reset and drop it from the stored mesh at once). onCreate
 * looks up the node from the "deviceAddress" extra, picks a publication model and registers for
 * publication-status, reset-status and disconnect events, which performed() dispatches. The shared
 * fields state and kickDirect decide how a reset status, a disconnect or the expiry of
 * cmdTimeoutTask on delayHandler ends the operation. A completed kick or delete saves the mesh
 * info, sets a fixed result code and finishes the activity.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.fenneto.out.lightcontrol.model.v2.PublishModel;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelPublicationStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.MeshLogger;

import java.lang.reflect.Field;

/**
 * 灯设置页面
 */
public class LightSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 发布地址 （发布到全局组地址）
     */
    private static final int PUB_ADDRESS = 0xFFFF;

    /**
     * 默认每20s发布一次
     */
    private static final int PUB_INTERVAL = 20000;

    /**
     * Prompt that refreshUI shows only while the node reports getOnOff() == -1, the same value
     * onClick treats as offline.
     */
    private TextView promptTextVeiw;
    /**
     * UI 组件：踢出按钮
     */
    private Button kickOutButton;

    /**
     * UI component: the delete button, which, unlike kick-out, stays usable while the node is
     * offline.
     */
    private Button deleteButton;

    /**
     * 当前操作设备
     */
    private NodeInfo deviceInfo;

    /**
     * 状态码： 踢出
     */
    private static final int STATE_KICK_OUT = 0x01;

    /**
     * 状态码：删除
     */
    private static final int STATE_DEL = 0x02;

    /**
     * 当前状态码
     */
    private int state = 0x00;

    /**
     * 被踢出的是否为直连节点
     */
    private boolean kickDirect;

    /**
     * 当前发布设置
     */
    private PublishModel pubModel;

    /**
     * Confirmation dialogs are built on first use and reused on later clicks.
     */
    private AlertDialog confirmDialog;
    private AlertDialog deleteConfirmDialog;

    /**
     * 延时
     */
    private Handler delayHandler = new Handler();

    /**
     * 指令超时
     */
    private Runnable cmdTimeoutTask = new Runnable() {
        // Posted by kickOut (5000 ms) or delete (3000 ms) and cancelled when a reply arrives
        // first, so it runs only if no reply came in time.
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For a kick, the lapse means failure; for a delete, the node was already
                    // removed locally, so the lapse is reported as success.
                    if(state == STATE_KICK_OUT){
                        // Clearing kickDirect stops a later disconnect event from completing a
                        // kick that has just been reported as failed.
                        kickDirect = false;
                        dismissWaitingDialog();
                        showResultDialog(getResources().getString(R.string.tip_kick_out_fail));
                    }else if(state == STATE_DEL){
                        Toast.makeText(LightSettingActivity.this, getResources().getText(R.string.tip_delete_success), Toast.LENGTH_SHORT).show();
                        deleteFinish();
                    }
                }
            });
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_setting);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Without the extra there is no node to act on, so the page closes right away.
        if(intent.hasExtra("deviceAddress")) {
            int address = intent.getIntExtra("deviceAddress", -1);
            this.deviceInfo =  MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(address);
            // Needs deviceInfo, so it must follow the lookup above.
            initPubModel();
            this.kickOutButton = findViewById(R.id.bt_out);
            this.deleteButton = findViewById(R.id.bt_delete);
            this.promptTextVeiw = findViewById(R.id.tv_prompt);
            this.kickOutButton.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);

            // These three listeners are removed in onDestroy; performed() handles each event type.
            MeshApplication.getInstance().addEventListener(ModelPublicationStatusMessage.class.getName(), this);
            MeshApplication.getInstance().addEventListener(NodeResetStatusMessage.class.getName(), this);
            MeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
            refreshUI();
        }else{
            Toast.makeText(this, "device address null!", Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    /**
     * 初始化发布设置，使用找到的第一个支持的 SigModel
     */
    public void initPubModel(){
        // Tries CTL, then HSL, then lightness, then generic on/off; the first model for which
        // getTargetEleAdr does not return -1 wins. Example: a node with HSL but no CTL gets a
        // PublishModel for the HSL element that publishes to 0xFFFF every 20000 ms. If no model
        // matches, pubModel stays null.
        int modelId = MeshSigModel.SIG_MD_LIGHT_CTL_S.modelId;
        int eleAddr = this.deviceInfo.getTargetEleAdr(modelId);
        //cct
        if(eleAddr != -1){
            this.pubModel = new PublishModel(eleAddr, modelId, PUB_ADDRESS,PUB_INTERVAL);
            return;
        }

         modelId = MeshSigModel.SIG_MD_LIGHT_HSL_S.modelId;
         eleAddr = this.deviceInfo.getTargetEleAdr(modelId);
        //rgb
        if(eleAddr != -1){
            this.pubModel = new PublishModel(eleAddr, modelId, PUB_ADDRESS,PUB_INTERVAL);
            return;
        }
         modelId = MeshSigModel.SIG_MD_LIGHTNESS_S.modelId;
         eleAddr = this.deviceInfo.getTargetEleAdr(modelId);
        //lum plight
        if(eleAddr != -1){
            this.pubModel = new PublishModel(eleAddr, modelId, PUB_ADDRESS,PUB_INTERVAL);
            return;
        }
         modelId = MeshSigModel.SIG_MD_G_ONOFF_S.modelId;
         eleAddr = this.deviceInfo.getTargetEleAdr(modelId);
        //on off
        if(eleAddr != -1){
            this.pubModel = new PublishModel(eleAddr, modelId, PUB_ADDRESS,PUB_INTERVAL);
            return;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending timeout so it cannot fire after the activity is gone.
        if(this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
        }
        MeshApplication.getInstance().removeEventListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Drops repeated taps that ClickUtils counts as too fast.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if(v.getId() == R.id.bt_out){
            // A kick needs the node to answer, so it is refused while the node reads as offline.
            if (deviceInfo.getOnOff() == -1) {
                Toast.makeText(LightSettingActivity.this, getResources().getText(R.string.tip_light_offline), Toast.LENGTH_SHORT).show();
            } else {
                showKickConfirmDialog();
            }

        }else if( v.getId() == R.id.bt_delete ){
            showDeleteConfirmDialog();
        }

    }

    @Override
    public void performed(Event<String> event) {
        String eventType = event.getType();
        // Resetting the directly connected node drops the link, so for that node the disconnect
        // event is what ends the kick.
        if(eventType.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")){
            //直接连接的节点被踢出，app端直接作处理
            if(kickDirect){
                onKickOutFinish();
            }

        }else if(eventType.equals(ModelPublicationStatusMessage.class.getName()) ){
            // The event carries the status message inside a StatusNotificationEvent, so it is
            // unwrapped before reading its status code.
            final ModelPublicationStatusMessage statusMessage = (ModelPublicationStatusMessage) ((StatusNotificationEvent) event).getNotificationMessage().getStatusMessage();
            if(statusMessage.getStatus() == ConfigStatus.SUCCESS.code){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful reply cancels the timeout and closes the waiting dialog
                        // before the result is stored.
                        delayHandler.removeCallbacks(cmdTimeoutTask);
                        dismissWaitingDialog();

                        int pubGpAddress = statusMessage.getPublication().publishAddress;
                        // 如果发布地址为0(即取消发布),即清除pub model
                        boolean isPub = (pubGpAddress != 0);
                        deviceInfo.setPublishModel( isPub ? pubModel : null);
                        // Persists the changed node so the publication setting survives a restart.
                        MeshApplication.getInstance().getMeshInfo().saveOrUpdate(LightSettingActivity.this);
                    }
                });
            }else{
                //设置失败则记录日志
                MeshLogger.log("publication err: " + statusMessage.getStatus());
            }


        }else if(eventType.equals(NodeResetStatusMessage.class.getName())){
                   // A reset status completes the kick only for a node that is not directly
                   // connected; the direct case completes on disconnect instead.
                   if(!kickDirect)
                        onKickOutFinish();
        }

    }


    /**
     * 显示踢出灯对话框
     * */
    private void showKickConfirmDialog(){
        // Built once on the first tap and then reused.
        if(confirmDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.tip_confirm_to_remove_device1));
            builder.setMessage(getResources().getString(R.string.tip_confirm_to_remove_device2));
            builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    kickOut();
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                }
            });
            confirmDialog = builder.create();
        }
        confirmDialog.show();
        // getButton returns the buttons only after show(), so the styling has to follow it.
        confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);

    }

    /**
     * 显示删除灯对话框
     * */
    private void showDeleteConfirmDialog(){
        if(deleteConfirmDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getText(R.string.warn));
            builder.setMessage(getResources().getText(R.string.tip_confirm_to_delete_device));
            builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delete();
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            deleteConfirmDialog = builder.create();
        }
        deleteConfirmDialog.show();
        // Reads AlertDialog's internal mAlert and then its mMessageView and mTitleView fields to
        // turn the warning text red. If a field is missing or inaccessible, the exception is
        // printed and the dialog keeps its default colours.
        try {
            deleteConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            deleteConfirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            //获得mAlert变量的值
            Object obj = field.get(deleteConfirmDialog);
            field = obj.getClass().getDeclaredField("mMessageView");
            Field titleField = obj.getClass().getDeclaredField("mTitleView");
            field.setAccessible(true);
            titleField.setAccessible(true);
            TextView messageText = (TextView) field.get(obj);
            TextView titleText = (TextView) titleField.get(obj);
            messageText.setTextColor(Color.RED);
            titleText.setTextColor(Color.RED);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    /***
     * 踢出设备
     */
    private void kickOut(){
        // state is set before anything is sent, so that the timeout and the event handlers know
        // which operation is running.
        this.state = STATE_KICK_OUT;
        showWaitingDialog(getResources().getText(R.string.tip_kick_out_progcessing).toString());
        // 发送reset cmd
        MeshService.getInstance().sendMeshMessage(new NodeResetMessage(this.deviceInfo.meshAddress));
        //若是直接连接的设备，则app端直接处理
        this.kickDirect = (this.deviceInfo.meshAddress == MeshService.getInstance().getDirectConnectedNodeAddress());

        // If no reply arrives within 5000 ms, cmdTimeoutTask reports the kick as failed.
        this.delayHandler.postDelayed(cmdTimeoutTask, 5000);
    }

    /***
     * 删除设备
     */
    private void delete(){
        // state is set to delete so that cmdTimeoutTask finishes the page instead of reporting a
        // failure.
        this.state = STATE_DEL;
        showWaitingDialog(getResources().getText(R.string.tip_delete_progcessing).toString());
        // 发送reset cmd
        MeshService.getInstance().sendMeshMessage(new NodeResetMessage(this.deviceInfo.meshAddress));
            // 本地删除
        MeshApplication.getInstance().getMeshInfo().removeDeviceByMeshAddress(this.deviceInfo.meshAddress);
        // The node is removed and saved without waiting for any reply, so the delete completes
        // locally even when the node is unreachable.
        MeshApplication.getInstance().getMeshInfo().saveOrUpdate(getApplicationContext());

        // After 3000 ms without an earlier finish, cmdTimeoutTask shows success and calls
        // deleteFinish.
        this.delayHandler.postDelayed(cmdTimeoutTask, 3000);
    }

    /**
     * 删除完成
     */
    private void deleteFinish(){
        dismissWaitingDialog();
        // The same fixed result code that onKickOutFinish sets, returned to the calling screen.
        setResult(0xFFFFFFF7);
        finish();
    }

    /**
     * 踢出完成
     */
    private void onKickOutFinish(){
        // Cancels the timeout first so it cannot report a failure after the kick has completed.
        this.delayHandler.removeCallbacks(cmdTimeoutTask);
        // 删除当前
        MeshService.getInstance().removeDevice(deviceInfo.meshAddress);
        // 本地删除
        MeshApplication.getInstance().getMeshInfo().removeDeviceByMeshAddress(deviceInfo.meshAddress);
        MeshApplication.getInstance().getMeshInfo().saveOrUpdate(getApplicationContext());
        dismissWaitingDialog();
        setResult(0xFFFFFFF7);
        finish();
    }




    /**
     * Sets the offline prompt from the node's cached on/off value; called once from onCreate.
     */
    private void refreshUI(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTextVeiw.setVisibility(deviceInfo.getOnOff() == -1 ? View.VISIBLE : View.INVISIBLE );
            }
        });
    }

}
