/*
 * Each test opens the settings screen for light 3, reached through the connected light 2, and
 * confirms one of its two actions in the dialog. confirm() then checks that a Node Reset went to
 * address 3. Kicking out waits for the light's Node Reset Status before dropping the node, while
 * deleting drops it at once and reports with a toast. Both tests end in assertGone, which checks
 * both the in-memory and the stored mesh, and that the screen closed with result -9.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.telink.ble.mesh.foundation.MeshLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Kicking out (Node Reset, then its status) and deleting light 3, while connected through light 2. */
@RunWith(RobolectricTestRunner.class)
public class LightSettingActivityTest {

    private LightSettingActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.connectLight2();
        TestSupport.addLight(3, "AA:BB:CC:DD:EE:03");
        screen = TestSupport.start(LightSettingActivity.class, new Intent().putExtra("deviceAddress", 3));
    }

    private void confirm(int button) {
        TestSupport.tap(screen.findViewById(button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals(3, TestSupport.lastSent().getDestinationAddress());
        // Opcodes are held with the first sent byte lowest, so 0x4980 is the spec's Node Reset,
        // 0x8049.
        assertEquals(0x4980, TestSupport.lastSent().getOpcode());
    }

    private void assertGone() {
        assertNull(MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(3));
        // Loading from storage proves the removal was saved, not only made in memory.
        assertNull(MeshInfo.load(screen).getDeviceByMeshAddress(3));
        assertTrue(screen.isFinishing());
        assertEquals(-9, Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void kickOutRemovesTheNodeOnItsResetStatus() {
        confirm(R.id.bt_out);
        // Sending the reset alone must not remove the node; only the status reply below does.
        assertNotNull(MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(3));
        // 0x4A80 is Node Reset Status, 0x804A, whose parameters are empty.
        MeshLink.reply(3, 0x4A80, new byte[0]);
        TestSupport.idle(0);
        assertGone();
    }

    @Test
    public void deleteRemovesTheNodeAtOnce() {
        confirm(R.id.bt_delete);
        assertNull(MeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(3));
        // Three seconds of idle time are allowed before the success toast and the screen closing
        // are checked.
        TestSupport.idle(3000);
        assertEquals(screen.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
        assertGone();
    }
}
