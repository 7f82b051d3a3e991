/*
 * Every test starts from the state setUp builds: light 2 is connected, the control screen is open
 * for address 2, and the test view has been tapped, so the test frame has already gone out. One
 * test answers with the light's echo and follows the countdown dialog by advancing the main
 * looper's clock. The other sends no reply and only moves the clock.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.CommandInfo;
import com.telink.ble.mesh.foundation.MeshLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


/** The light's test command: its countdown after the reply, and the failure without one. */
@RunWith(RobolectricTestRunner.class)
public class LightControlActivityTest {

    private LightControlActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.connectLight2();
        screen = TestSupport.start(LightControlActivity.class, new Intent().putExtra("deviceAddress", 2));
        TestSupport.tap(screen.findViewById(R.id.view_test));
        assertEquals(2, TestSupport.lastSent().getDestinationAddress());
        assertArrayEquals(CommandInfo.LightCommand.CMD_TEST, TestSupport.frame(TestSupport.lastSent()));
    }

    @Test
    public void replyStartsThe30SecondCountdown() {
        // The reply carries the vendor opcode and repeats the test frame byte for byte, CRC BA CC
        // included.
        MeshLink.reply(2, 0x211C9, new byte[]{1, 6, (byte) 0xF0, 0x1C, 0, 1, (byte) 0xBA, (byte) 0xCC});
        // Running just the next queued main-thread task, instead of idling the clock, lets the
        // count be read at its first value, 30.
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Testing in progress(30)", TestSupport.dialogText());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Stopping half a second past a whole second keeps each reading clear of a tick boundary.
        // The further 20 s bring the total to 30.5 s, past the end of the countdown.
        TestSupport.idle(10500);
        assertEquals("Testing in progress(19)", TestSupport.dialogText());
        TestSupport.idle(20000);
        assertEquals("Testing finished", TestSupport.dialogText());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void noReplyShowsTheFailureAfter10Seconds() {
        // Waiting 9.9 s and then 0.1 s more brackets the reply timeout: just before it, the
        // sending tip still shows.
        TestSupport.idle(9900);
        assertEquals(screen.getString(R.string.tip_test_sending), TestSupport.dialogText());
        TestSupport.idle(100);
        assertEquals(screen.getString(R.string.tip_test_send_fail), TestSupport.dialogText());
    }
}
