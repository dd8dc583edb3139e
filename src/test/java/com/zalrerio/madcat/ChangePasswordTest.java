/*
 * Changes a signed-in member's password through the form, then checks the effects in order: the
 * confirmation toast, the cleared session, the redirect to sign-in, a refused sign-in with the old
 * password and a successful one with the new.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalrerio.madcat.ui.activities.ChangePasswordActivity;
import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A good password change is stored by the backend and signs the member out.
 */
public class ChangePasswordTest extends AppTestCase {

    @Test
    public void newPasswordSignsInAndTheOldOneFails() {
        // The form needs a session, so the old credentials sign in first.
        signIn("rahman@madcat.example", "rahman123");
        ChangePasswordActivity activity = start(ChangePasswordActivity.class);
        type(activity.findViewById(R.id.new_password), "rahman456");
        type(activity.findViewById(R.id.retype_password), "rahman456");
        activity.findViewById(R.id.reset_password).performClick();
        // The checks below run only once the screen is finishing, so they see the state left by
        // the completed change.
        waitFor(activity::isFinishing);
        assertEquals("You changed the password", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefManager.getInstance(activity).isLoggedIn());
        assertEquals(SignInActivity.class.getName(), nextStarted(activity));

        // A fresh sign-in screen shows that the old password now gets the login-failed dialog.
        SignInActivity old = start(SignInActivity.class);
        type(old.findViewById(R.id.email), "rahman@madcat.example");
        type(old.findViewById(R.id.password), "rahman123");
        old.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(old.getString(R.string.login_failed_en), dialogMessage());

        // signIn hands back the screen it used, and that screen's next start shows the new
        // password reaching home.
        assertEquals(MainActivity.class.getName(), nextStarted(signIn("rahman@madcat.example", "rahman456")));
    }
}
