/*
 * Robolectric tests of how lights reach the main screen. The first test places a light in range
 * with MeshLink and follows the add button's intent into DeviceAutoProvisionActivity. It then
 * checks the node that screen stored and brings the main screen back to find the light on its
 * grid. The second test only checks which screen the main screen starts for its "from" extra, and
 * both tests begin from TestSupport.reset().
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;
import com.fenneto.out.lightcontrol.model.v2.MeshInfo;
import com.fenneto.out.lightcontrol.model.v2.NodeInfo;
import com.telink.ble.mesh.foundation.MeshLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceAutoProvisionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // add on "All devices" provisions and binds the light in range, stores it, and the grid shows it
    @Test
    public void addsALightInRangeAndShowsItOnTheGrid() {
        MeshLink.putInRange("AA:BB:CC:DD:EE:02", new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, 0);
        // setup() takes the main screen through create, start and resume, so the grid can be read
        // at once; it holds nothing because no light has been stored yet.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = main.get().findViewById(R.id.rv_devices);
        assertEquals(0, grid.getAdapter().getItemCount());
        TestSupport.tap(main.get().findViewById(R.id.bt_add));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DeviceAutoProvisionActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is paused and stopped while the add screen runs, as it would be when
        // covered, and only comes back to the front after the light is stored, so the later grid
        // count reflects its return.
        main.pause().stop();
        DeviceAutoProvisionActivity add = TestSupport.start(DeviceAutoProvisionActivity.class, next);
        TestSupport.idle(0);
        RecyclerView list = add.findViewById(R.id.rv_devices);
        assertEquals("Bound", ((TextView) list.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
        // The test expects the new light at mesh address 2, with the MAC given to putInRange and
        // the bound flag set.
        NodeInfo stored = MeshInfo.load(add).getDeviceByMeshAddress(2);
        assertEquals("AA:BB:CC:DD:EE:02", stored.macAddress);
        assertTrue(stored.bound);

        // The grid object read before the main screen was stopped is reused, so the count checks
        // that the same adapter now holds one light.
        main.restart().start().resume();
        TestSupport.idle(0);
        assertEquals(1, grid.getAdapter().getItemCount());
        // "EE02" matches the last two octets of the MAC "AA:BB:CC:DD:EE:02".
        assertEquals("EE02", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    // with "from" == 1 the main screen opens remote provisioning straight away
    @Test
    public void fromOneOpensRemoteProvision() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent().putExtra("from", 1));
        assertEquals(RemoteProvisionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
