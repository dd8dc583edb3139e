/*
 * Exercises ProfileActivity for a signed-in member. The form fills its spinners from the list
 * calls, fills its fields from the stored profile, and Save sends the edits and keeps them
 * locally. The helpers read the selected spinner item as a Country id and an EditText's text.
 * loadedProfile waits until the date of birth holds the expected value, the sign that the stored
 * profile has been applied. Further tests cover a rejected token, a save that cannot be sent, and
 * the date-of-birth formatting.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zalrerio.madcat.model.Country;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.model.UserDetail;
import com.zalrerio.madcat.ui.activities.ProfileActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile form loads its lists and the stored profile, and Save stores the edits.
 */
public class ProfileTest extends AppTestCase {

    /**
     * Every spinner checked here holds Country items, and the id of the selected one is what gets
     * compared.
     */
    private static int selectedId(Activity activity, int spinnerId) {
        return ((Country) ((Spinner) activity.findViewById(spinnerId)).getSelectedItem()).getId();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static ProfileActivity loadedProfile() {
        ProfileActivity profile = start(ProfileActivity.class);
        // Reading the other fields before the date appears could see the empty form, so this wait
        // must come first.
        waitFor(() -> text(profile, R.id.dob).equals("1990-05-17"));
        return profile;
    }

    @Test
    public void storedProfileFillsTheFormAndSaveStoresTheEdits() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        ProfileActivity profile = loadedProfile();
        // The first spinner lists five entries.
        assertEquals(5, ((Spinner) profile.findViewById(R.id.profileSp1)).getAdapter().getCount());
        assertEquals(2, selectedId(profile, R.id.profileSp1));
        assertEquals(1, selectedId(profile, R.id.profileSp2));
        assertEquals(1, selectedId(profile, R.id.profileSp3));
        assertEquals(2, selectedId(profile, R.id.profileSp4));
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_female)).isChecked());
        assertEquals("0387654321", text(profile, R.id.tel));

        ((Spinner) profile.findViewById(R.id.profileSp2)).setSelection(3);
        ((Spinner) profile.findViewById(R.id.profileSp4)).setSelection(4);
        // Positions 3 and 4 chosen above become race id 3 and region id 4 in the saved profile, as
        // the later asserts check.
        type(profile.findViewById(R.id.tel), "0311112222");
        profile.findViewById(R.id.save).performClick();
        // The activity finishes itself with RESULT_OK after a successful save, so finishing is the
        // signal to check the result.
        waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        UserDetail saved = SharedPrefManager.getInstance(profile).getProfile();
        assertEquals(3, saved.getRace());
        assertEquals(4, saved.getRegion());
        assertEquals("0311112222", saved.getTelNo());

        // Reopening must show the edits, so the form reads back what Save stored.
        ProfileActivity reopened = loadedProfile();
        waitFor(() -> text(reopened, R.id.tel).equals("0311112222"));
        assertEquals(3, selectedId(reopened, R.id.profileSp2));
        assertEquals(4, selectedId(reopened, R.id.profileSp4));
    }

    @Test
    public void rejectedTokenLeavesTheFormAndASaveThatCantBeBuiltSaysSo() throws Exception {
        // The token is one the backend does not know, so the profile request comes back as
        // unauthorized.
        SharedPrefManager.getInstance(start(SignInActivity.class)).userLogin(
                new User("1001", "Aminah Demo", "expired-token", "en", "Y", DEMO_EMAIL, DEMO_PASSWORD));
        List<String> answered = answered();
        ProfileActivity rejected = start(ProfileActivity.class);
        // Waiting until the edit call has been answered keeps the empty-field check from passing
        // only because no reply had arrived yet.
        waitFor(() -> answered.stream().anyMatch(url -> url.contains("/profile/edit")));
        assertEquals("", text(rejected, R.id.tel));

        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        // With the network cut, the save fails and the English failure toast is expected.
        goOffline();
        ProfileActivity offline = start(ProfileActivity.class);
        offline.findViewById(R.id.save).performClick();
        waitFor(() -> offline.getString(R.string.profile_update_failed_en).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dateOfBirthFormatsEightDigitsAndCapsTheDay() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        EditText dob = start(ProfileActivity.class).findViewById(R.id.dob);
        // Seven digits are left as typed, because formatting starts at eight.
        dob.setText("1990051");
        assertEquals("1990051", dob.getText().toString());
        // The 30th of February 2012 does not exist, so the day is lowered to 29, the last day of
        // that leap-year February.
        dob.setText("20120230");
        assertEquals("2012-02-29", dob.getText().toString());
        // Month 13 is lowered to 12, giving 1999-12-01.
        dob.setText("19991301");
        assertEquals("1999-12-01", dob.getText().toString());
    }
}
