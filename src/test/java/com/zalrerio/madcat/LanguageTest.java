/*
 * Drives LanguageActivity under Robolectric and checks that a language choice reaches the
 * activity's result, the shared preferences, the stored user, and the labels that later screens
 * show. The first test taps a language row and reads all of these back. The second opens the
 * chooser from SettingActivity and hands the chooser's result back to settings by hand. It then
 * expects the drawer titles and the labels to switch to Malay.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zalrerio.madcat.ui.activities.LanguageActivity;
import com.zalrerio.madcat.ui.activities.SettingActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The language choice: LanguageActivity stores it, returns it, and the MultiText labels follow.
 */
public class LanguageTest extends AppTestCase {

    @Test
    public void choosingBmStoresAndReturnsItAndLabelsFollow() {
        LanguageActivity activity = start(LanguageActivity.class);
        // Tapping the Malay row is what sets the result and writes the choice, so every check
        // below depends on this click.
        activity.findViewById(R.id.bmLayout).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("bm", shadow.getResultIntent().getStringExtra("lang"));
        SharedPreferences prefs = SharedPrefManager.getInstance(activity).getSharedPref();
        assertEquals("bm", prefs.getString("keylanguage", null));
        assertEquals("bm", SharedPrefManager.getInstance(activity).getUser().getLang());

        // A sign-in screen started after the choice takes its button label from the Malay string
        // resource.
        SignInActivity signIn = start(SignInActivity.class);
        assertEquals(signIn.getString(R.string.sign_in_bm),
                ((android.widget.Button) signIn.findViewById(R.id.email_sign_in_button)).getText().toString());

        // Choosing English afterwards from a freshly started chooser writes the new choice over
        // the old one.
        start(LanguageActivity.class).findViewById(R.id.enLayout).performClick();
        assertEquals("en", prefs.getString("key_language", null));
    }

    @Test
    public void settingsShowsTheChosenLanguageAndReloadsTheDrawerInIt() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.changeLang).performClick();
        // Robolectric only records the started intent and does not run LanguageActivity. The test
        // therefore starts one itself and passes its result code and intent back to settings
        // through receiveResult.
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), request.getComponent().getClassName());

        LanguageActivity language = start(LanguageActivity.class);
        language.findViewById(R.id.bmLayout).performClick();
        shadowOf(settings).receiveResult(request, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());

        assertEquals("Bahasa Melayu", ((TextView) settings.findViewById(R.id.lang)).getText().toString());
        // The drawer titles are waited for rather than asserted at once, because they only follow
        // once settings has handled the result.
        waitFor(() -> DrawerTest.titles(DrawerTest.drawerOf(settings)).equals(
                Arrays.asList("Utama", "Profil", "Tentang Kami", "Soalan Lazim", "Tetapan", "Log Keluar")));
        // A freshly started settings screen must also come up in Malay, so the choice is kept and
        // not only applied to the screen that was open.
        SettingActivity reopened = start(SettingActivity.class);
        assertEquals(reopened.getString(R.string.profile_bm), ((TextView) reopened.findViewById(R.id.profile)).getText().toString());
    }
}
