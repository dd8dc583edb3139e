/*
 * Fills in and submits RegisterActivity, then reads the dialog it shows. submit waits for the
 * salutation list before choosing an entry, fills the form, taps register and waits for a dialog.
 * One test registers a new email, confirms the dialog, signs in with the new account and checks
 * that the salutation reached the profile. The other reuses the demo email and expects the
 * backend's error text.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zalrerio.madcat.model.Country;
import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.ProfileActivity;
import com.zalrerio.madcat.ui.activities.RegisterActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;

import org.junit.Test;

/**
 * Registering a member with the backend stand-in.
 */
public class RegisterTest extends AppTestCase {

    private static RegisterActivity submit(String email) {
        RegisterActivity activity = start(RegisterActivity.class);
        Spinner salutations = activity.findViewById(R.id.salut);
        // The selection is made only once the salutation list holds its five entries.
        waitFor(() -> salutations.getAdapter().getCount() == 5);
        salutations.setSelection(2);
        // Idling the main looper lets the selection listener run before the fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.tncCheckBox)).setChecked(true);
        type(activity.findViewById(R.id.name), "Ali Bakar");
        // The email goes into the field with id ic.
        type(activity.findViewById(R.id.ic), email);
        type(activity.findViewById(R.id.phone), "0198765432");
        type(activity.findViewById(R.id.password), "ali12345");
        type(activity.findViewById(R.id.retype), "ali12345");
        activity.findViewById(R.id.email_register_button).performClick();
        waitFor(() -> dialogMessage() != null);
        return activity;
    }

    @Test
    public void newMemberIsCreatedAndCanSignIn() {
        RegisterActivity probe = start(RegisterActivity.class);
        Spinner salutations = probe.findViewById(R.id.salut);
        waitFor(() -> salutations.getAdapter().getCount() == 5);
        assertEquals("Mr", salutations.getAdapter().getItem(1));
        Spinner accountTypes = probe.findViewById(R.id.volume);
        waitFor(() -> accountTypes.getAdapter().getCount() == 4);
        assertEquals(probe.getString(R.string.account_type_en), accountTypes.getAdapter().getItem(0));
        assertEquals("Dealer", accountTypes.getAdapter().getItem(1));

        // The nanosecond suffix makes the address new on every run, because registered members
        // stay in the backend's memory for the whole JVM.
        String email = "ali" + System.nanoTime() + "@example.com";
        RegisterActivity activity = submit(email);
        assertEquals(activity.getString(R.string.registered_en), dialogMessage());
        // The negative button closes the success dialog and opens sign-in.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SignInActivity.class.getName(), nextStarted(activity));

        assertEquals(MainActivity.class.getName(), nextStarted(signIn(email, "ali12345")));
        Spinner chosen = start(ProfileActivity.class).findViewById(R.id.profileSp1);
        // The salutation chosen at position 2 in submit comes back as id 2 in the new member's
        // profile.
        waitFor(() -> ((Country) chosen.getSelectedItem()).getId() == 2);
    }

    @Test
    public void takenEmailShowsTheBackendsMessage() {
        submit(DEMO_EMAIL);
        assertEquals("The email address has already been taken.", dialogMessage());
    }
}
