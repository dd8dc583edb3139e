/*
 * Opens the content screens as the demo member and reads what each web view was given through
 * Robolectric's WebView shadow. Pages are fetched once online and then reopened after goOffline,
 * and the HTML shown offline must equal the HTML shown online, which checks that each screen
 * caches what it loaded. One test sets the madcat.ping system property to a sleeping command to
 * check that a slow network still falls back to the cache quickly. The drawer test walks the menu
 * items and their target screens in index order.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.ui.activities.CompanyActivity;
import com.zalrerio.madcat.ui.activities.DynamicActivity;
import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.PointsActivity;
import com.zalrerio.madcat.ui.activities.ProfileActivity;
import com.zalrerio.madcat.ui.activities.ProductActivity;
import com.zalrerio.madcat.ui.activities.PromoActivity;
import com.zalrerio.madcat.ui.activities.RewardActivity;
import com.zalrerio.madcat.ui.activities.SettingActivity;
import com.zalrerio.madcat.ui.activities.TermsActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web content screens, online from the backend and offline from the cache.
 */
public class ContentPagesTest extends AppTestCase {

    /**
     * Runs before each test, so every screen opens with the demo member signed in.
     */
    @Before
    public void signInDemo() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
    }

    /**
     * Returns the HTML of the last loadDataWithBaseURL call, or an empty string when none was
     * made, so waitFor conditions can call contains on it before the page arrives.
     */
    private static String shownData(Activity activity, int webViewId) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
    }

    /**
     * Builds an explicit intent so extras such as related or menuId can be added before start.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void drawerItemOpensItsPageByRelatedId() {
        // The related extra 42 picks the page; the test expects the FAQ page ending in its
        // back-to-top link.
        DynamicActivity page = start(DynamicActivity.class, intent(DynamicActivity.class).putExtra("related", 42));
        waitFor(() -> shownData(page, R.id.dynamicWV1).contains("<h1>FAQ</h1>"));
        assertTrue(shownData(page, R.id.dynamicWV1).endsWith("<a href=\"#top\">Back to top</a></p>"));
    }

    @Test
    public void rewardsPortalIsLoadedWithTheMembersToken() {
        RewardActivity rewards = start(RewardActivity.class);
        String token = SharedPrefManager.getInstance(rewards).getUser().getToken();
        // The portal URL carries the token saved at sign-in, so reading it back from
        // SharedPrefManager gives the exact expected URL.
        assertEquals("https://portal.example/site/app-login?token=" + token,
                shadowOf((WebView) rewards.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void companyPageIsCachedOnlineAndShownOffline() {
        // The same intent with menuId "10" is reused offline, and "10" is also the key under which
        // getCMSPage finds the cached page.
        Intent company = intent(CompanyActivity.class).putExtra("menuId", "10");
        CompanyActivity online = start(CompanyActivity.class, company);
        waitFor(() -> shownData(online, R.id.web_view_company).contains("<h1>Company Profile</h1>"));
        assertTrue(shownData(online, R.id.web_view_company).contains("color:#336699\">Over 90% of our dealers"));
        assertEquals("Company Profile", SharedPrefManager.getInstance(online).getCMSPage("10").getTitle());

        goOffline();
        // The offline screen is compared with the online screen's HTML rather than a literal, so
        // the whole shown document must come back from the cache.
        CompanyActivity offline = start(CompanyActivity.class, company);
        assertEquals(shownData(online, R.id.web_view_company), shownData(offline, R.id.web_view_company));
    }

    @Test
    public void slowNetworkCountsAsOfflineWithinSeconds() {
        Intent company = intent(CompanyActivity.class).putExtra("menuId", "10");
        CompanyActivity online = start(CompanyActivity.class, company);
        waitFor(() -> shownData(online, R.id.web_view_company).contains("<h1>Company Profile</h1>"));

        // From here each network check runs a command that sleeps 20 seconds.
        System.setProperty("madcat.ping", "sleep 20");
        long begin = System.currentTimeMillis();
        CompanyActivity slow = start(CompanyActivity.class, company);
        start(TermsActivity.class);
        start(ProfileActivity.class);
        // Three screen starts under that setting must take under 15 seconds in all, so none may
        // wait out the 20-second ping, and the slow company screen must still show the cached
        // HTML.
        assertTrue(System.currentTimeMillis() - begin < 15000);
        assertEquals(shownData(online, R.id.web_view_company), shownData(slow, R.id.web_view_company));
    }

    /**
     * The bound T extends TermsActivity lets promotions, products and points reuse the tnc_title
     * and web_view_tnc views, so one helper checks all four screens: it waits for the title
     * online, keeps the shown HTML, goes offline and expects both back unchanged.
     */
    private static <T extends TermsActivity> void pageIsCachedOnlineAndShownOffline(Class<T> type, String title) {
        T online = start(type);
        waitFor(() -> ((TextView) online.findViewById(R.id.tnc_title)).getText().toString().equals(title));
        String shown = shownData(online, R.id.web_view_tnc);
        assertTrue(shown.contains(title));

        goOffline();
        T offline = start(type);
        assertEquals(title, ((TextView) offline.findViewById(R.id.tnc_title)).getText().toString());
        assertEquals(shown, shownData(offline, R.id.web_view_tnc));
        // Restores the online ping so the next page in the same test is fetched online again
        // first.
        System.setProperty("madcat.ping", ONLINE_PING);
    }

    @Test
    public void termsPromotionsProductsAndPointsAreCachedAndShownOffline() {
        pageIsCachedOnlineAndShownOffline(TermsActivity.class, "Terms and Conditions");
        pageIsCachedOnlineAndShownOffline(PromoActivity.class, "Promotions");
        pageIsCachedOnlineAndShownOffline(ProductActivity.class, "Products");
        pageIsCachedOnlineAndShownOffline(PointsActivity.class, "Points Table");
    }

    @Test
    public void termsInBmShowPage34() {
        // The language preference is written before the screen starts, so the terms load with the
        // bm title.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getSharedPref().edit().putString("keylanguage", "bm").apply();
        TermsActivity terms = start(TermsActivity.class);
        waitFor(() -> ((TextView) terms.findViewById(R.id.tnc_title)).getText().toString().equals("Terma dan Syarat"));
    }

    @Test
    public void termsDrawerOpensEachScreenAndLogsOut() {
        TermsActivity terms = start(TermsActivity.class);
        Menu menu = ((NavigationView) terms.findViewById(R.id.nav_view)).getMenu();
        // The item for the screen already open is expected to be disabled.
        assertFalse(menu.findItem(R.id.nav_tnc).isEnabled());
        // items and screens are parallel arrays: the drawer item at each index must start the
        // screen at the same index.
        int[] items = {R.id.nav_home, R.id.nav_company, R.id.nav_promo, R.id.nav_product, R.id.nav_table, R.id.nav_set};
        Class<?>[] screens = {MainActivity.class, CompanyActivity.class, PromoActivity.class, ProductActivity.class,
                PointsActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(terms));
        }
        // Logout comes last because it clears the session and finishes the terms screen.
        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertFalse(SharedPrefManager.getInstance(terms).isLoggedIn());
        assertTrue(terms.isFinishing());
    }
}
