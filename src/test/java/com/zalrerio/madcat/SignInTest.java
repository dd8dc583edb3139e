/*
 * Signs in through SignInActivity. Correct credentials lead to MainActivity, which shows the
 * member's full name. A wrong password shows the login-failed dialog, starts no screen and leaves
 * the member signed out.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import org.junit.Test;

/**
 * Sign-in against the backend stand-in.
 */
public class SignInTest extends AppTestCase {

    @Test
    public void registeredMemberOpensHomeWithTheirName() {
        assertEquals(MainActivity.class.getName(), nextStarted(signIn(DEMO_EMAIL, DEMO_PASSWORD)));
        MainActivity home = start(MainActivity.class);
        assertEquals("Aminah Demo", ((TextView) home.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheLoginFailedDialog() {
        SignInActivity activity = start(SignInActivity.class);
        type(activity.findViewById(R.id.email), DEMO_EMAIL);
        type(activity.findViewById(R.id.password), "wrong-password");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> dialogMessage() != null);

        assertEquals(activity.getString(R.string.login_failed_en), dialogMessage());
        // No screen was started after the failed attempt, and the stored state still reports the
        // member as signed out.
        assertNull(nextStarted(activity));
        assertFalse(SharedPrefManager.getInstance(activity).isLoggedIn());
    }
}
