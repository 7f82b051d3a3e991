/*
 * Traces checkFail on LightControlDataReadActivity, a BaseActivity opened with an empty intent.
 * Two calls for command 1 return false and the third true; switching to 2 starts again from one.
 * After clearFailCount, 2 again needs three calls, which shows the count went back to zero.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneto.out.lightcontrol.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** checkFail: the third failure in a row of one command asks for failTip. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void checkFailCountsOneCommandInARow() {
        BaseActivity screen = TestSupport.start(LightControlDataReadActivity.class, new Intent());
        assertFalse(screen.checkFail(1));
        assertFalse(screen.checkFail(1));
        assertTrue(screen.checkFail(1));
        assertFalse(screen.checkFail(2));
        assertFalse(screen.checkFail(2));
        screen.clearFailCount();
        assertFalse(screen.checkFail(2));
        assertFalse(screen.checkFail(2));
        assertTrue(screen.checkFail(2));
    }
}
