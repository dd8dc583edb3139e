/*
 * Round-trips values through SharedPrefManager on the Robolectric application context. Each test
 * saves with one call and reads the value back with the matching getter. Covered are the signed-in
 * member and what logout keeps, the profile's numeric fields, and the stored pages keyed by id or
 * kind. The last test checks the defaults for points and account type before anything is saved.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrerio.madcat.model.Comp;
import com.zalrerio.madcat.model.Point;
import com.zalrerio.madcat.model.Product;
import com.zalrerio.madcat.model.Promo;
import com.zalrerio.madcat.model.Term;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.model.UserDetail;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What each save call stores, its get call returns.
 */
public class LocalStoreTest extends AppTestCase {

    @Test
    public void signInStoresTheMemberAndLogoutDropsTheToken() {
        SharedPrefManager store = store();
        User user = new User("7", "Siti", "tok", "bm", "Y", "siti@example.com", "pw123456");
        user.setType(5);
        user.setVip_cust_id(44);
        // Type and VIP customer id are set after construction, and the asserts below show that
        // userLogin stores them too.
        store.userLogin(user);

        User stored = store.getUser();
        assertEquals("Siti", stored.getUsername());
        assertEquals("tok", stored.getToken());
        assertEquals("bm", stored.getLang());
        assertEquals(5, stored.getType());
        assertEquals(44, stored.getVip_cust_id());
        assertEquals("siti@example.com", store.getUserEmail());
        assertTrue(store.isLoggedIn());

        // The app signs out from a screen, which then opens sign-in.
        SharedPrefManager.getInstance(start(SignInActivity.class)).logout();
        // Logout went through an instance obtained from a started activity, yet the
        // application-context instance sees the change, so both read the same stored preferences.
        assertFalse(store.isLoggedIn());
        // Logout keeps the email but leaves the stored password as an empty string.
        assertEquals("siti@example.com", store.getUserEmail());
        assertEquals("", store.getUserPassword());
    }

    @Test
    public void profileKeepsRaceAndRegionApart() {
        SharedPrefManager store = store();
        // The constructor is positional. The asserts show salutation 2 in the first slot, region 9
        // and race 3 in the next two numeric slots, then date of birth and gender, so mixing up
        // race and region would be caught.
        store.saveProfile(new UserDetail(2, "0123", "nric", 9, 3, "1990-01-02", "0388", "F", 1, 1, 0));
        UserDetail profile = store.getProfile();
        assertEquals(2, profile.getSalut());
        assertEquals(9, profile.getRegion());
        assertEquals(3, profile.getRace());
        assertEquals("1990-01-02", profile.getDOB());
        assertEquals("F", profile.getGender());
    }

    @Test
    public void pagesArePutBackUnderTheirOwnKeys() {
        SharedPrefManager store = store();
        store.saveCMS("10", "Company", "<p>c</p>");
        store.saveTerm(new Term("Terms", "<p>t</p>"));
        store.savePromo(new Promo("Promo", "<p>p</p>"));
        store.saveProduct(new Product("Product", "<p>d</p>"));
        store.savePoints(new Point("Points", "<p>x</p>"));

        Comp page = store.getCMSPage("10");
        assertEquals("Company", page.getTitle());
        assertEquals("<p>c</p>", page.getDesc());
        // An id that was never saved still yields a page object, whose title is an empty string
        // rather than null.
        assertEquals("", store.getCMSPage("11").getTitle());
        assertEquals("<p>t</p>", store.getTerm().getDesc());
        assertEquals("<p>p</p>", store.getPromo().getDesc());
        assertEquals("<p>d</p>", store.getProduct().getDesc());
        assertEquals("<p>x</p>", store.getPoints().getDesc());
    }

    @Test
    public void pointsAndAccountTypeHaveDefaultsUntilSaved() {
        SharedPrefManager store = store();
        // Before any save, available points read as the string "0" and the account type as 2.
        assertEquals("0", store.getTotalAvailPoints());
        assertEquals(2, store.getAccountType());
        store.saveTotalAvailPoints("1500");
        store.saveAcctOneTotalExpPoints("150");
        store.saveAcctTwoTotalExpPoints("40");
        store.saveAccountType(1);
        assertEquals("1500", store.getTotalAvailPoints());
        assertEquals("150", store.getAcctOneTotalExpPoints());
        assertEquals("40", store.getAcctTwoTotalExpPoints());
        assertEquals(1, store.getAccountType());
    }

    /**
     * Every test uses the application-context instance, so what one call writes the next call
     * reads.
     */
    private static SharedPrefManager store() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }
}
