/*
 * Robolectric tests of DeviceGroupActivity, whose rv_group rows are groups that a tap moves the
 * light into. Each test stores a light at address 2, connects, opens the screen with deviceAddress
 * 2 and taps a row. Through subscribed(), it then checks the message the tap sent and answers it
 * as the light would, so the screen can update the stored node and its check marks.
 * GroupDeviceActivityTest reuses subscribed() for the same exchange.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.MeshLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A light's group membership (DeviceGroupActivity). */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // joining a group subscribes the light (stored, shown); joining another also deletes it from the first
    @Test
    public void joiningAGroupSubscribesTheLightAndLeavesItsOtherGroup() {
        NodeInfo light = TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        TestSupport.connect();
        TestSupport.idle(0);
        DeviceGroupActivity screen = TestSupport.start(DeviceGroupActivity.class, new Intent().putExtra("deviceAddress", 2));
        RecyclerView groups = screen.findViewById(R.id.rv_group);

        // Row 0 is group 0xC000 and row 1 is 0xC001, as the subscribed calls that follow each tap
        // show.
        TestSupport.tap(groups.getChildAt(0));
        subscribed(0x1B80, 0xC000);
        assertEquals(Collections.singletonList(0xC000), light.subList);
        assertTrue(((CheckedTextView) groups.getChildAt(0)).isChecked());

        TestSupport.tap(groups.getChildAt(1));
        // Moving to a second group sends two messages, each checked and answered before the next:
        // first opcode 0x1B80 for the new group 0xC001, then 0x1C80 for the old group 0xC000;
        // afterwards only 0xC001 is stored.
        subscribed(0x1B80, 0xC001);
        subscribed(0x1C80, 0xC000);
        assertFalse(((CheckedTextView) groups.getChildAt(0)).isChecked());
        assertTrue(((CheckedTextView) groups.getChildAt(1)).isChecked());
        assertEquals(Collections.singletonList(0xC001), MeshInfo.load(screen).getDeviceByMeshAddress(2).subList);
    }

    // a low power light reads as offline (-1), yet its list stays enabled and a tap subscribes it
    @Test
    public void aLowPowerLightThatReadsOfflineStillJoinsAGroup() {
        NodeInfo light = TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        // The array is cloned before bit 0x08 of byte 8 is set, so the change stays on this node's
        // own copy.
        light.compositionData = light.compositionData.clone();
        light.compositionData[8] |= 0x08;
        TestSupport.connect();
        TestSupport.idle(0);
        // Set after connect and idle, so -1 is the state the screen finds when it opens.
        light.setOnOff(-1);
        DeviceGroupActivity screen = TestSupport.start(DeviceGroupActivity.class, new Intent().putExtra("deviceAddress", 2));
        TestSupport.tap(((RecyclerView) screen.findViewById(R.id.rv_group)).getChildAt(0));
        subscribed(0x1B80, 0xC000);
        assertEquals(Collections.singletonList(0xC000), light.subList);
    }

    /**
     * Checks that the last message went to address 2 with the given opcode and params, then
     * replies from address 2 with opcode 0x1F80 and idles so the screen handles the reply before
     * the caller asserts.
     */
    static void subscribed(int opcode, int group) {
        MeshMessage sent = TestSupport.lastSent();
        assertEquals(2, sent.getDestinationAddress());
        assertEquals(opcode, sent.getOpcode());
        // The params are 2 and the group, each as two bytes low byte first, then 0x00, 0x10; for
        // 0xC001 that gives 02 00 01 C0 00 10.
        byte[] params = {2, 0, (byte) group, (byte) (group >> 8), 0x00, 0x10};
        assertArrayEquals(params, sent.getParams());
        // The reply is a leading 0 followed by the same six bytes, taken from params so it always
        // matches the group just checked.
        MeshLink.reply(2, 0x1F80, new byte[]{0, 2, 0, params[2], params[3], 0x00, 0x10});
        TestSupport.idle(0);
    }
}
