/*
 * Robolectric checks over every screen listed in the manifest. The first test adds light 2 and
 * starts each activity with the extras the screens read, then runs due tasks. It requires that
 * each activity has not finished and that every View field declared on it, or on any superclass
 * below Activity, is set. The second test checks that two light screens finish at once for an
 * address no light has.
 */
package com.fenneto.out.lightcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.fenneto.out.lightcontrol.activity.LightConfigPowerActivity;
import com.fenneto.out.lightcontrol.activity.LightConfigTimeSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // every manifest activity opens with the extras it reads and stays open, its view fields found (but the one a tap sets)
    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        TestSupport.reset();
        // Light 2 exists, so screens that look up deviceAddress 2 find a bound light and stay
        // open.
        TestSupport.addLight(2, "AA:BB:CC:DD:EE:01");
        String app = RuntimeEnvironment.getApplication().getPackageName();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(app, PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent().putExtra("deviceAddress", 2).putExtra("groupAddress", 0xC000);
            if (info.name.endsWith("OperatorByGroupActivity")) intent.putExtra("from", (byte) 2);
            Activity activity = TestSupport.start(screen, intent);
            // Runs main-looper tasks already due, so a screen that finishes from a posted task is
            // caught.
            TestSupport.idle(0);
            assertFalse(info.name, activity.isFinishing());
            // Walks up to Activity so that View fields inherited from base screens are checked
            // too.
            for (Class<?> c = screen; c != Activity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!View.class.isAssignableFrom(field.getType()) || field.getName().equals("selectedTextView")) continue;
                    field.setAccessible(true);
                    assertNotNull(info.name + "." + field.getName(), field.get(activity));
                }
            }
        }
    }

    // a light screen opened for an address that no light has closes at once
    @Test
    public void lightScreensCloseForAnUnknownLight() throws Exception {
        TestSupport.reset();
        for (Class<? extends Activity> screen : Arrays.asList(LightConfigPowerActivity.class, LightConfigTimeSetActivity.class)) {
            // After reset no light has been added, so address 9 matches none.
            assertTrue(screen.getName(), TestSupport.start(screen, new Intent().putExtra("deviceAddress", 9)).isFinishing());
        }
    }
}
