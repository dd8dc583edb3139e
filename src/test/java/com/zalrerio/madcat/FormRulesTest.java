/*
 * Drives the sign-in, register and change-password forms with bad input and reads the EditText
 * error, or a toast, for each rule. Each step fills every field checked earlier with a valid
 * value, so only the next rule can fire, which pins down the order in which the forms check their
 * fields. No test waits on the network, so every rule must hold before any request.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrerio.madcat.ui.activities.ChangePasswordActivity;
import com.zalrerio.madcat.ui.activities.RegisterActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The field rules of the sign-in, register and change-password forms, which stop before any
 * request is sent.
 */
public class FormRulesTest extends AppTestCase {

    /**
     * Returns the field's error text, or null when none is set, so tests can assert that a rule
     * did not fire.
     */
    private static String errorOf(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void signInRefusesEmptyOrBadEmailAndEmptyPassword() {
        SignInActivity activity = start(SignInActivity.class);
        click(activity, R.id.email_sign_in_button);
        assertEquals("Please enter your email address", errorOf(activity, R.id.email));

        // A value without a domain after the at sign gets the format error once something is
        // typed.
        type(activity.findViewById(R.id.email), "not-an-email");
        click(activity, R.id.email_sign_in_button);
        assertEquals("Please enter a valid email address", errorOf(activity, R.id.email));

        // A valid email moves the check on to the password.
        type(activity.findViewById(R.id.email), DEMO_EMAIL);
        click(activity, R.id.email_sign_in_button);
        assertEquals("Enter a password", errorOf(activity, R.id.password));
    }

    /**
     * The ic field takes the email; the register form reports email errors on it.
     */
    private static void fillRegister(Activity activity, String name, String email, String phone, String password, String retype) {
        type(activity.findViewById(R.id.name), name);
        type(activity.findViewById(R.id.ic), email);
        type(activity.findViewById(R.id.phone), phone);
        type(activity.findViewById(R.id.password), password);
        type(activity.findViewById(R.id.retype), retype);
        click(activity, R.id.email_register_button);
    }

    @Test
    public void registerChecksTermsThenEachFieldInOrder() {
        RegisterActivity activity = start(RegisterActivity.class);
        // Without the terms box ticked, only the terms toast appears and no field gets an error,
        // so the box is checked before any field.
        fillRegister(activity, "", "", "", "", "");
        assertEquals(activity.getString(R.string.please_read_and_fully_understand_the_terms_and_conditions_before_clicking_the_check_box_en),
                ShadowToast.getTextOfLatestToast());
        assertNull(errorOf(activity, R.id.name));

        ((CheckBox) activity.findViewById(R.id.tncCheckBox)).setChecked(true);
        // With the box ticked, the fields are checked in order: name, email, phone, password,
        // retype.
        fillRegister(activity, "", "", "", "", "");
        assertEquals("Please enter your name", errorOf(activity, R.id.name));
        fillRegister(activity, "Ali 2", "", "", "", "");
        // A digit in the name is refused: "Ali 2" fails and "Ali" passes.
        assertEquals("Your name must not contain digits", errorOf(activity, R.id.name));
        fillRegister(activity, "Ali", "", "", "", "");
        assertEquals("Please enter your email address", errorOf(activity, R.id.ic));
        fillRegister(activity, "Ali", "ali@", "", "", "");
        assertEquals("Please enter a valid email address", errorOf(activity, R.id.ic));
        fillRegister(activity, "Ali", "ali@example.com", "", "", "");
        assertEquals("Please enter your mobile number", errorOf(activity, R.id.phone));
        fillRegister(activity, "Ali", "ali@example.com", "123", "", "");
        // "123" is refused while the ten-digit "0123456789" passes.
        assertEquals("Please enter a valid mobile number", errorOf(activity, R.id.phone));
        fillRegister(activity, "Ali", "ali@example.com", "0123456789", "", "");
        assertEquals("Enter a password", errorOf(activity, R.id.password));
        fillRegister(activity, "Ali", "ali@example.com", "0123456789", "12345", "");
        // Password length must be 6 to 12: five characters and thirteen both fail.
        assertEquals("Your password must be 6-12 characters long", errorOf(activity, R.id.password));
        fillRegister(activity, "Ali", "ali@example.com", "0123456789", "1234567890123", "");
        assertEquals("Your password must be 6-12 characters long", errorOf(activity, R.id.password));
        // Passwords of valid length that differ put the error on the retype field.
        fillRegister(activity, "Ali", "ali@example.com", "0123456789", "secret1", "secret2");
        assertEquals("The retype password does not match the password", errorOf(activity, R.id.retype));
    }

    @Test
    public void changePasswordChecksLengthAndRetype() {
        ChangePasswordActivity activity = start(ChangePasswordActivity.class);
        // The expected errors are read from the _en string resources rather than written out.
        String lengthError = activity.getString(R.string.min_password_err_en);
        String retypeError = activity.getString(R.string.retype_password_not_match_en);

        click(activity, R.id.reset_password);
        // An empty new password gets the length error, not a separate empty one.
        assertEquals(lengthError, errorOf(activity, R.id.new_password));
        type(activity.findViewById(R.id.new_password), "12345");
        click(activity, R.id.reset_password);
        assertEquals(lengthError, errorOf(activity, R.id.new_password));
        type(activity.findViewById(R.id.new_password), "1234567890123");
        click(activity, R.id.reset_password);
        assertEquals(lengthError, errorOf(activity, R.id.new_password));

        // "secret12" has eight characters and passes, so the retype check comes next: first empty,
        // then "secret13".
        type(activity.findViewById(R.id.new_password), "secret12");
        click(activity, R.id.reset_password);
        assertEquals(retypeError, errorOf(activity, R.id.retype_password));
        type(activity.findViewById(R.id.retype_password), "secret13");
        click(activity, R.id.reset_password);
        assertEquals(retypeError, errorOf(activity, R.id.retype_password));
    }
}
