/*
 * Signs in, opens home and waits for its drawer to reach six items, then exercises it: static
 * titles and a backend item, sign-out, reloading the titles after settings returns with a new
 * language, and back navigation. Drawer items are triggered by id through performIdentifierAction,
 * and the started intent is read from the activity's shadow. One test stores a user with a
 * rejected token directly, so home itself must end the session.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.ui.activities.BaseActivity;
import com.zalrerio.madcat.ui.activities.DynamicActivity;
import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.ProfileActivity;
import com.zalrerio.madcat.ui.activities.SettingActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's static and backend items, sign-out, a rejected token, and back.
 */
public class DrawerTest extends AppTestCase {

    /**
     * The drawer menu of any BaseActivity screen, found by base_nav_view.
     */
    static Menu drawerOf(BaseActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.base_nav_view)).getMenu();
    }

    /**
     * Titles in menu order, so a whole drawer compares with one list.
     */
    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static MainActivity homeWithDrawer() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity home = start(MainActivity.class);
        // Six is the full drawer, so reaching that size means the backend items have arrived.
        waitFor(() -> drawerOf(home).size() == 6);
        return home;
    }

    @Test
    public void drawerHoldsStaticAndBackendItemsAndOpensThem() {
        MainActivity home = homeWithDrawer();
        Menu menu = drawerOf(home);
        assertEquals(Arrays.asList("Home", "Profile", "About Us", "FAQ", "Settings", "Sign Out"), titles(menu));

        // Item 201 must start DynamicActivity with related 41; the intent is read directly because
        // its extra is checked too.
        menu.performIdentifierAction(201, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(41, page.getIntExtra("related", 0));

        // Item 3 signs out, returning to sign-in with the session cleared.
        menu.performIdentifierAction(3, 0);
        assertEquals(SignInActivity.class.getName(), nextStarted(home));
        assertFalse(SharedPrefManager.getInstance(home).isLoggedIn());
    }

    @Test
    public void settingsReopensAfterReturnAndTheMenuReloadsInTheNewLanguage() {
        MainActivity home = homeWithDrawer();
        drawerOf(home).performIdentifierAction(2, 0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // The language is changed behind the screen, then the settings result is delivered, which
        // must make home rebuild the drawer in bm.
        SharedPrefManager.getInstance(home).getSharedPref().edit().putString("keylanguage", "bm").apply();
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, new Intent());
        waitFor(() -> titles(drawerOf(home)).equals(
                Arrays.asList("Utama", "Profil", "Tentang Kami", "Soalan Lazim", "Tetapan", "Log Keluar")));
        // After the reload, item 2 must still open settings.
        drawerOf(home).performIdentifierAction(2, 0);
        assertEquals(SettingActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void rejectedTokenSignsOut() {
        // userLogin stores a member whose token the backend refuses, without the sign-in form; the
        // SignInActivity started here only provides a context.
        SharedPrefManager.getInstance(start(SignInActivity.class)).userLogin(
                new User("1001", "Aminah Demo", "expired-token", "en", "Y", DEMO_EMAIL, DEMO_PASSWORD));
        MainActivity home = start(MainActivity.class);
        // Home must finish and clear the session once the backend rejects the token.
        waitFor(home::isFinishing);
        assertFalse(SharedPrefManager.getInstance(home).isLoggedIn());
    }

    @Test
    public void backFromDrawerScreenGoesHomeAndTwiceOnHomeExits() {
        MainActivity home = homeWithDrawer();
        drawerOf(home).performIdentifierAction(1, 0);
        assertEquals(ProfileActivity.class.getName(), nextStarted(home));

        ProfileActivity profile = start(ProfileActivity.class);
        // Back from a drawer screen starts home and finishes the screen.
        profile.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(profile));
        assertTrue(profile.isFinishing());

        MainActivity again = start(MainActivity.class);
        // The first back on home only shows the toast; a second one finishes it.
        again.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
