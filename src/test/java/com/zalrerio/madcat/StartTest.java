/*
 * Checks the sign-in screen's English button text, and that a member who is already signed in is
 * sent from sign-in straight to MainActivity.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void signInScreenShowsItsTexts() {
        SignInActivity activity = start(SignInActivity.class);
        assertEquals("Sign In", ((Button) activity.findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    @Test
    public void signedInMemberLandsOnHome() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        SignInActivity activity = start(SignInActivity.class);
        // The forward happens while the screen starts, so the started intent is there without any
        // tap.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
