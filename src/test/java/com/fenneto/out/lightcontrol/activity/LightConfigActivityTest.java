/*
 * Robolectric tests of LightConfigActivity for the light at address 2. Each tap sends a frame to
 * that light, TestSupport.answer plays the light's reply, and the test checks the dialog text, the
 * stored DeviceInfo and which views are selected. setUp connects the light with connectLight2 and
 * opens the screen with deviceAddress 2.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.fenneto.out.lightcontrol.utils.sql.dao.DeviceInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * Light config of one light: clock sync and sleep mode on/off.
 */
@RunWith(RobolectricTestRunner.class)
public class LightConfigActivityTest {
    private LightConfigActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.connectLight2();
        screen = TestSupport.start(LightConfigActivity.class, new Intent().putExtra("deviceAddress", 2));
    }

    @Test
    public void clockSyncSendsTheDateAndShowsSuccess() {
        TestSupport.tap(screen.findViewById(R.id.view_clock));
        // The first four bytes are fixed, and bytes 8, 10 and 12 carry the two-digit year, the
        // month and the day of the month, checked against the test's own clock.
        byte[] f = TestSupport.frame(TestSupport.lastSent());
        Calendar c = Calendar.getInstance();
        assertEquals(2, TestSupport.lastSent().getDestinationAddress());
        assertArrayEquals(new byte[]{1, 0x10, (byte) 0xF0, 0}, java.util.Arrays.copyOf(f, 4));
        assertEquals(c.get(Calendar.YEAR) % 100, f[8]);
        // Calendar months start at 0, so the month sent is one higher; January is sent as 1.
        assertEquals(c.get(Calendar.MONTH) + 1, f[10]);
        assertEquals(c.get(Calendar.DAY_OF_MONTH), f[12]);
        // The reply repeats the frame's first bytes 1, 0x10, 0xF0, 0, followed by 0, 6, after
        // which the screen shows the sync success text.
        TestSupport.answer(2, 1, 0x10, 0xF0, 0, 0, 6, 0, 0);
        assertEquals(screen.getString(R.string.tip_synchronized_success), TestSupport.dialogText());
    }

    @Test
    public void sleepOnAndOffAreSentAndStored() {
        // Going to sleep asks first, so the dialog's positive button must be pressed and the
        // looper idled before anything is sent.
        TestSupport.tap(screen.findViewById(R.id.img_status));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(CommandInfo.LightCommand.CMD_SLEEP_MODEL_IN, TestSupport.frame(TestSupport.lastSent()));
        // The answer with value 1 leads to sleep 1 in the stored DeviceInfo and to img_lamp no
        // longer selected.
        TestSupport.answer(2, 1, 6, 0xF0, 0x1D, 0, 1, 0, 0);
        assertEquals(screen.getString(R.string.tip_lamp_model_set_success), TestSupport.dialogText());
        assertEquals(1, new DeviceInfoDao(screen).queryByMac(TestSupport.MAC2).getSleep());
        assertFalse(screen.findViewById(R.id.img_lamp).isSelected());

        // waking up asks nothing
        TestSupport.tap(screen.findViewById(R.id.img_status));
        assertArrayEquals(CommandInfo.LightCommand.CMD_SLEEP_MODEL_OUT, TestSupport.frame(TestSupport.lastSent()));
        // Answered with value 0, the stored sleep goes back to 0 and img_status is selected again.
        TestSupport.answer(2, 1, 6, 0xF0, 0x1D, 0, 0, 0, 0);
        assertEquals(0, new DeviceInfoDao(screen).queryByMac(TestSupport.MAC2).getSleep());
        assertTrue(screen.findViewById(R.id.img_status).isSelected());
    }

    // a light whose MAC is not known opens with the lamp shown on
    @Test
    public void aLightWithoutAMacOpensWithTheLampOn() {
        // addLight returns the node, so its MAC is cleared before the screen opens for address 3.
        TestSupport.addLight(3, "AA:BB:CC:DD:EE:03").macAddress = null;
        LightConfigActivity other = TestSupport.start(LightConfigActivity.class, new Intent().putExtra("deviceAddress", 3));
        assertTrue(other.findViewById(R.id.img_lamp).isSelected());
    }
}
