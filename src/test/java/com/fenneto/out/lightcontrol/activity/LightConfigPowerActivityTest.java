/*
 * Robolectric tests of LightConfigPowerActivity. Tapping layout_model opens a picker that pick()
 * fills, and the item_upload menu entry then acts on the choice. For light 2 it sends a power
 * frame and stores the mode once the light answers. For a group opened with "from" 1, it stores
 * the mode at once and starts OperatorByGroupActivity to send it. LightConfigTimeSetActivityTest
 * reuses pick().
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;
import com.fenneto.out.lightcontrol.utils.sql.dao.GroupInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Power mode of one light (sent, stored on the reply) and of a group (stored, handed to OperatorByGroupActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LightConfigPowerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.connectLight2();
    }

    /** Sets the open picker's columns to values and submits. */
    static void pick(int... values) {
        // The dialog is taken from the platform AlertDialog shadow; its view holds the
        // NumberPicker columns in order, and only the first values.length columns are set.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup columns = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) ((NumberPicker) columns.getChildAt(i)).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the choice is shown before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void devicePowerModeIsSentAndStored() {
        LightConfigPowerActivity screen = TestSupport.start(LightConfigPowerActivity.class, new Intent().putExtra("deviceAddress", 2));
        TestSupport.tap(screen.findViewById(R.id.layout_model));
        // Value 2 is an index into power_modes, whose third entry tv_model then shows.
        pick(2);
        assertEquals(screen.getResources().getStringArray(R.array.power_modes)[2], ((TextView) screen.findViewById(R.id.tv_model)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.item_upload);
        byte[] f = TestSupport.frame(TestSupport.lastSent());
        // Byte 3 is 0x8E, the low byte of the register the answer below repeats as 0xE0, 0x8E, and
        // byte 5 carries the chosen mode 2.
        assertEquals((byte) 0x8E, f[3]);
        assertEquals(2, f[5]);
        TestSupport.answer(2, 1, 6, 0xE0, 0x8E, 0, 2, 0, 0);
        assertEquals(screen.getString(R.string.tip_setting_success), TestSupport.dialogText());
        // The answer with value 2 leads to the success dialog and to power 2 stored for the
        // light's MAC.
        assertEquals(2, new DeviceInfoDao(screen).queryByMac(TestSupport.MAC2).getPower());
    }

    @Test
    public void groupPowerModeIsStoredAndHandedOn() {
        LightConfigPowerActivity screen = TestSupport.start(LightConfigPowerActivity.class,
                new Intent().putExtra("from", (byte) 1).putExtra("groupAddress", 0xC000));
        TestSupport.tap(screen.findViewById(R.id.layout_model));
        pick(3);
        shadowOf(screen).clickMenuItem(R.id.item_upload);
        // No frame is checked here. For a group the mode goes to GroupInfoDao and on to
        // OperatorByGroupActivity with "from" 3 and power 3, the screen GroupControlTest drives.
        assertEquals(3, new GroupInfoDao(screen).queryByAddress(0xC000).getPower());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OperatorByGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getByteExtra("from", (byte) 0));
        assertEquals(3, next.getIntExtra("power", -1));
        assertEquals(0xC000, next.getIntExtra("groupAddress", -1));
    }
}
