/*
 * Base for the app's screens. It sets up the action bar with an up arrow and an optional "title"
 * intent extra, and tracks whether the screen is in the foreground. It offers one reusable modal
 * waiting dialog, one-off result dialogs, and a counter of consecutive failures of the same
 * command. Its event callback does nothing, so subclasses override performed for the events they
 * register.
 */
package com.fenneto.out.lightcontrol.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenneto.out.lightcontrol.R;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;

import java.util.Arrays;
import java.util.List;

/**
 * 所有页面的基类：标题栏、等待/结果对话框、失败计数、事件监听
 */
public class BaseActivity extends AppCompatActivity implements EventListener<String> {

    /**
     * 连续失败多少次后给出提示 failTip
     */
    private static final int FAIL_TIMES = 3;

    /**
     * Taken from getSupportActionBar and used directly in onCreate, so each screen's theme must
     * provide an action bar.
     */
    protected ActionBar actionBar;

    /**
     * onResume 与 onPause 之间为 true
     */
    protected boolean isShow = false;

    /**
     * Loaded in onCreate from tip_fail_repeat.
     */
    protected String failTip;

    /**
     * 功率模式名称，下标即模式值
     */
    protected List<String> modeList;

    /**
     * Built once and reused, with its message replaced on each show; it can't be cancelled, so
     * only dismissWaitingDialog closes it.
     */
    private AlertDialog waitingDialog;
    private int failCommand;
    private int failCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        CharSequence title = getIntent().getCharSequenceExtra("title");
        if (title != null) {
            actionBar.setTitle(title);
        }
        failTip = getString(R.string.tip_fail_repeat);
        modeList = Arrays.asList(getResources().getStringArray(R.array.power_modes));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    public void performed(Event<String> event) {
    }

    public void showWaitingDialog(String message) {
        if (waitingDialog == null) {
            waitingDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        }
        waitingDialog.setMessage(message);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public void showResultDialog(String message) {
        // Each call builds a new dialog, whose OK button only closes it.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * 记一次 command 的失败（换了命令则重新计数）。
     *
     * @return 同一命令连续失败 3 次及以上时为 true，此时应显示 failTip
     */
    public boolean checkFail(int command) {
        // Calling checkFail(5) three times counts 1, 2, 3 and returns true on the third call; a
        // checkFail(6) in between restarts the count at 1.
        failCount = command == failCommand ? failCount + 1 : 1;
        failCommand = command;
        return failCount >= FAIL_TIMES;
    }

    public void clearFailCount() {
        // Only the count is reset and failCommand is kept, so the next checkFail of the same
        // command counts 1, as a new command would.
        failCount = 0;
    }
}
