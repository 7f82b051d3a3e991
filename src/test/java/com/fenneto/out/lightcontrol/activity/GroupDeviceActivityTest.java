/*
 * Robolectric test of GroupDeviceActivity, whose rows are lights for group 0xC000. Tapping the
 * only light sends the exchange DeviceGroupActivityTest.subscribed() checks and answers. Opening
 * DeviceGroupActivity for that light afterwards shows the group checked, so membership set from
 * one screen is seen by the other.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group's lights (GroupDeviceActivity). */
@RunWith(RobolectricTestRunner.class)
public class GroupDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // selecting a light subscribes it to the group; the light's own group screen then shows that group
    @Test
    public void selectingALightAddsItToTheGroup() {
        TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        TestSupport.connect();
        TestSupport.idle(0);
        GroupDeviceActivity screen = TestSupport.start(GroupDeviceActivity.class, new Intent().putExtra("groupAddress", 0xC000));
        RecyclerView devices = screen.findViewById(R.id.rv_group);

        TestSupport.tap(devices.getChildAt(0));
        // subscribed() also replies as the light, after which the row shows checked.
        DeviceGroupActivityTest.subscribed(0x1B80, 0xC000);
        assertTrue(((CheckedTextView) devices.getChildAt(0)).isChecked());

        // A second screen is started for address 2 while the first is still open, and its first
        // row, group 0xC000, reads checked.
        RecyclerView groups = TestSupport.start(DeviceGroupActivity.class, new Intent().putExtra("deviceAddress", 2)).findViewById(R.id.rv_group);
        assertTrue(((CheckedTextView) groups.getChildAt(0)).isChecked());
    }
}
