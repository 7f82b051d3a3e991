/*
 * Shows one mesh group's lamp controls and sends each tapped card to a settings or operator screen
 * for that group address. onResume loads the group's record from the local database through the
 * DAO and creates it when absent. It turns the record's sleep flag into lampOpen, and updateLampUI
 * mirrors that flag in the lamp images and greys out the time and power cards. The status image
 * toggles the lamp, asking for confirmation only when switching off, writes the new sleep flag
 * back, and passes the matching command byte to OperatorByGroupActivity. Every launched screen
 * receives the group address and a byte 'from' code that selects the operation.
 */
package com.fenneto.out.lightcontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.utils.ClickUtils;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.model.GroupInfo;

public class GroupControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target group address from the launching intent, or 0xffff when the extra is missing; it is
     * both the DAO lookup key and the extra handed to every child screen.
     */
    private int groupAddress;
    private CardView timeView, clockView, powerView, testView;
    private ImageView lightImageView, lightStatusImageView;
    private GroupInfoDao groupInfoDao;
    /**
     * Local database row for this group, reloaded on every onResume; it is never null after the
     * first onResume, because a missing row is created there.
     */
    private GroupInfo groupInfo = null;
    /**
     * True unless the stored sleep flag is 1; it decides whether the time and power screens may
     * open.
     */
    private boolean lampOpen = true;
    /**
     * Built on the first tap of the status image while the lamp is on, then reused for later taps.
     */
    private AlertDialog confirmDialog;
    /**
     * Last on/off command byte sent: 0x14 when switching on, 0x15 when switching off.
     */
    private byte nowCommand = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light_control_by_group);
        super.onCreate(savedInstanceState);

        timeView = findViewById(R.id.view_time);
        clockView = findViewById(R.id.view_clock);
        powerView = findViewById(R.id.view_power);
        testView = findViewById(R.id.view_test);
        lightImageView = findViewById(R.id.img_lamp);
        lightStatusImageView = findViewById(R.id.img_status);
        groupAddress = this.getIntent().getIntExtra("groupAddress", 0xffff);
        groupInfoDao = new GroupInfoDao(this);

        timeView.setOnClickListener(this);
        clockView.setOnClickListener(this);
        powerView.setOnClickListener(this);
        testView.setOnClickListener(this);
        lightStatusImageView.setOnClickListener(this);
        clearFailCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading in onResume rather than onCreate refreshes the sleep flag every time this screen
        // returns to the front.
        groupInfo = groupInfoDao.queryByAddress(groupAddress);
        // A group with no stored row gets one with equal add and update times, so the later
        // setSleep and update calls in onClick always have a row to write to.
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
            groupInfo.setAddress(groupAddress);
            groupInfo.setAddTime(System.currentTimeMillis());
            groupInfo.setUpdateTime(groupInfo.getAddTime());
            groupInfoDao.create(groupInfo);
        }
        // Example: sleep 1 gives lamp off and greyed cards; sleep 0, or any other value, shows the
        // lamp on.
        if (groupInfo.getSleep() == 1) {
            lampOpen = false;
        } else {
            lampOpen = true;
        }
        updateLampUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils judges too close to the previous one are dropped, so a double tap
        // does not open two screens or send two commands.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.view_time) {
            Intent intent2;
            // Time settings, like power settings below, are only reachable while the lamp is on;
            // otherwise a toast asks the user to switch it on first.
            if (!lampOpen) {
                Toast.makeText(this, getResources().getText(R.string.tip_lamp_on), Toast.LENGTH_SHORT).show();
            } else {
                intent2 = new Intent(this, LightConfigTimeSetActivity.class);
                // 'from' is stored as a byte extra, so the receiving screen must read it as a
                // byte, not an int.
                intent2.putExtra("from", (byte) 1);
                intent2.putExtra("groupAddress", groupAddress);
                startActivity(intent2);
            }
        } else if (v.getId() == R.id.view_clock) {
            Intent intent2;
            intent2 = new Intent(this, OperatorByGroupActivity.class);
            intent2.putExtra("from", (byte) 2);
            intent2.putExtra("groupAddress", groupAddress);
            intent2.putExtra("title", getResources().getText(R.string.title_activity_light_clock_synchro_by_group));
            startActivity(intent2);
        } else if (v.getId() == R.id.view_power) {
            Intent intent2;
            if (!lampOpen) {
                Toast.makeText(this, getResources().getText(R.string.tip_lamp_on), Toast.LENGTH_SHORT).show();
            } else {
                intent2 = new Intent(this, LightConfigPowerActivity.class);
                intent2.putExtra("from", (byte) 3);
                intent2.putExtra("groupAddress", groupAddress);
                startActivity(intent2);
            }
        } else if (v.getId() == R.id.view_test) {
            Intent intent2;
            intent2 = new Intent(this, OperatorByGroupActivity.class);
            intent2.putExtra("from", (byte) 13);
            intent2.putExtra("groupAddress", groupAddress);
            // This local variable shadows the field; it only makes sure a DAO row with power 0
            // exists before the test screen opens, and it changes neither groupInfo nor lampOpen.
            GroupInfo groupInfo = groupInfoDao.queryByAddress(groupAddress);
            if (groupInfo == null) {
                groupInfo = new GroupInfo();
                groupInfo.setAddress(groupAddress);
                groupInfo.setPower(0);
                groupInfo.setAddTime(System.currentTimeMillis());
                groupInfo.setUpdateTime(groupInfo.getAddTime());
                groupInfoDao.create(groupInfo);
            }
            startActivity(intent2);
        } else if (v.getId() == R.id.img_status) {
            // Switching off needs confirmation; switching on happens at once in the else branch.
            if (lampOpen) {
                if (confirmDialog == null) {
                    System.out.println("==>2");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getText(R.string.tip));
                    builder.setMessage(getResources().getText(R.string.tip_lamp_off));
                    builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is only shown while lampOpen is true, so this toggle
                            // normally turns the lamp off, sets sleep to 1 and sends 0x15.
                            lampOpen = !lampOpen;
                            updateLampUI();
                            if (lampOpen) {
                                nowCommand = (byte) 0x14;
                                groupInfo.setSleep(0);
                            } else {
                                nowCommand = (byte) 0x15;
                                groupInfo.setSleep(1);
                            }
                            // The sleep flag is saved before the operator screen opens, so
                            // onResume reads the new state on return.
                            groupInfo.setUpdateTime(System.currentTimeMillis());
                            groupInfoDao.update(groupInfo);
                            Intent intent2 = new Intent(GroupControlActivity.this, OperatorByGroupActivity.class);
                            intent2.putExtra("from", nowCommand);
                            intent2.putExtra("groupAddress", groupAddress);
                            startActivity(intent2);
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
                // getButton returns null until the dialog has been shown, so the caps changes must
                // come after show().
                confirmDialog.show();

                confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            } else {
                // Same steps as the confirm handler but without the dialog: from off, the toggle
                // turns the lamp on, sets sleep to 0 and sends command 0x14.
                lampOpen = !lampOpen;
                updateLampUI();
                if (lampOpen) {
                    nowCommand = (byte) 0x14;
                    groupInfo.setSleep(0);
                } else {
                    nowCommand = (byte) 0x15;
                    groupInfo.setSleep(1);
                }
                groupInfo.setUpdateTime(System.currentTimeMillis());
                groupInfoDao.update(groupInfo);
                Intent intent2 = new Intent(this, OperatorByGroupActivity.class);
                intent2.putExtra("from", nowCommand);
                intent2.putExtra("groupAddress", groupAddress);
                startActivity(intent2);
            }
        }
    }

    /**
     * Sets the selected state of both lamp images to lampOpen. While off it paints the power and
     * time cards #e0e0e0 and while on it paints them white; these are the same two cards onClick
     * refuses while off.
     */
    private void updateLampUI() {
        System.out.println("updateLampUI==>" + lampOpen);
        lightImageView.setSelected(lampOpen);
        lightStatusImageView.setSelected(lampOpen);
        if (!lampOpen) {
            powerView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
            timeView.setCardBackgroundColor(Color.parseColor("#e0e0e0"));
        } else {
            powerView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            timeView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }
    }
}
