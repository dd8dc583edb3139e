/*
 * Types an email into the forgot-password form and reads the backend's answer from the dialog, for
 * a known and an unknown address, and checks that an empty or malformed address is stopped on the
 * form with no dialog.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zalrerio.madcat.ui.activities.ForgotPasswordActivity;

import org.junit.Test;

/**
 * The forgot-password form posts the email and shows the backend's answer.
 */
public class ForgotPasswordTest extends AppTestCase {

    /**
     * Remembers the message shown before the click and waits for a different one, so a second send
     * on the same screen does not return the first answer.
     */
    private static String send(ForgotPasswordActivity activity, String email) {
        type(activity.findViewById(R.id.email), email);
        activity.findViewById(R.id.reset_password).performClick();
        String before = dialogMessage();
        waitFor(() -> dialogMessage() != null && !dialogMessage().equals(before));
        return dialogMessage();
    }

    @Test
    public void knownAndUnknownEmailsGetDifferentAnswers() {
        ForgotPasswordActivity activity = start(ForgotPasswordActivity.class);
        assertEquals("A link to reset your password has been sent to demo@madcat.example.", send(activity, DEMO_EMAIL));
        assertEquals("No account is registered with nobody@example.com.", send(activity, "nobody@example.com"));
    }

    @Test
    public void emptyOrBadEmailIsRefusedOnTheForm() {
        ForgotPasswordActivity activity = start(ForgotPasswordActivity.class);
        EditText email = activity.findViewById(R.id.email);
        activity.findViewById(R.id.reset_password).performClick();
        assertEquals("Please enter your email address", email.getError().toString());
        type(email, "demo@");
        activity.findViewById(R.id.reset_password).performClick();
        assertEquals("Please enter a valid email address", email.getError().toString());
        // Neither refusal may open a dialog.
        assertNull(dialogMessage());
    }
}
