/*
 * Drives the login screen under Robolectric from a reset app state. The password field is filled
 * directly and the login button tapped, and the outcome is read from the latest toast and the
 * activity's shadow.
 */
package com.fenneto.out.lightcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenneto.out.lightcontrol.R;
import com.fenneto.out.lightcontrol.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // a wrong password keeps the login open and says so; nothing else opens
    @Test
    public void wrongPasswordStaysAndSaysSo() throws Exception {
        // Resetting first keeps state left by another test from changing the outcome.
        TestSupport.reset();
        LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_psw)).setText("wrong");
        TestSupport.tap(login.findViewById(R.id.bt_login));
        // The expected text is compared character for character with the app's toast.
        assertEquals("Error passord", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
