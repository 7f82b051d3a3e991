/*
 * Both tests reset the shared app state, add light 2 and start the main screen, then play the
 * mesh's side through MeshLink. Sent messages are read from MeshLink.sent, replies are injected
 * with MeshLink.reply, and TestSupport.idle advances the looper clock so scheduled sends and
 * posted updates run. The first test follows one light from offline to online and back, reading
 * the icon resource off the grid. The second starts with Bluetooth off and checks that nothing is
 * sent until the dialog's Enable is pressed.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.MeshApplication;
import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.MeshLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen behind the login: the stored mesh's groups and lights, the time set after connecting,
 * a status reply changing a light on the grid, and "Enable" in the Bluetooth-off dialog connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void listsTheMeshConnectsSendsTheTimeAndShowsStatus() {
        NodeInfo light = TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        MainActivity main = TestSupport.start(MainActivity.class, new Intent());

        RecyclerView groups = main.findViewById(R.id.rv_groups);
        RecyclerView devices = main.findViewById(R.id.rv_devices);
        // The one item above the stored groups is the "All devices" tab, and here each stored
        // group has a tab of its own.
        assertEquals(1 + MeshApplication.getInstance().getMeshInfo().groups.size(), groups.getAdapter().getItemCount());
        assertEquals(1, devices.getAdapter().getItemCount());
        // The label is the MAC's last two bytes without the colon: EE and 01 give EE01.
        assertEquals("EE01", ((TextView) devices.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // connecting (onResume) reads every light's on/off state, and 1500 ms after the login sends the time
        assertEquals(0x0182, MeshLink.sent.get(0).getOpcode());
        // 0x0182 is Generic OnOff Get, 0x8201, held with its first sent byte lowest. 0xFFFF is the
        // all-nodes address, so this one message asks every light.
        assertEquals(0xFFFF, MeshLink.sent.get(0).getDestinationAddress());
        TestSupport.idle(1500);
        MeshMessage time = TestSupport.lastSent();
        assertEquals(0xFFFF, time.getDestinationAddress());
        // 0x5C is the one-byte Time Set opcode.
        assertEquals(0x5C, time.getOpcode());

        // lights start offline; one that reports its on/off state shows online
        MeshLink.reply(2, 0x0482, new byte[]{0});
        TestSupport.idle(0);
        // getOnOff holds the reported state, 0 here, while -1 marks a light whose state is not
        // known, as after the drop below.
        assertEquals(0, light.getOnOff());
        assertEquals(R.mipmap.icon_light_online,
                Shadows.shadowOf(((android.widget.ImageView) devices.getChildAt(0).findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());

        // a dropped connection shows the light offline
        MeshLink.drop();
        TestSupport.idle(0);
        assertEquals(-1, light.getOnOff());
        assertEquals(R.mipmap.icon_light_offline,
                Shadows.shadowOf(((android.widget.ImageView) devices.getChildAt(0).findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(((Button) main.findViewById(R.id.bt_add)).getText().length() > 0);
    }

    @Test
    public void enableInTheBluetoothDialogConnectsAndReadsTheLights() {
        TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        // With Bluetooth reported off, starting the screen sends nothing and leaves the Bluetooth
        // dialog as the latest dialog.
        MeshLink.bluetoothOn = false;
        TestSupport.start(MainActivity.class, new Intent());
        assertTrue(MeshLink.sent.isEmpty());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work started by Enable run, after which the first message is the same
        // broadcast OnOff Get as in a normal start.
        TestSupport.idle(0);
        assertEquals(0x0182, MeshLink.sent.get(0).getOpcode());
        assertEquals(0xFFFF, MeshLink.sent.get(0).getDestinationAddress());
    }
}
