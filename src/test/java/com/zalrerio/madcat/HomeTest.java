/*
 * Opens home for different members and reads points, names, tabs and dialogs from its views. The
 * demo member gets two tabs, the second reloading the totals for account two; the dealer, account
 * type 5, gets one tab, a notice dialog and the earn view. Other tests store a member with a
 * rejected token or go offline and check what stays on screen.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home shows the member's points from the backend, by account.
 */
public class HomeTest extends AppTestCase {

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void typeOneMemberSeesPointsAnnouncementAndAccountTwo() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity home = start(MainActivity.class);
        // One wait covers totals, the account button and the announcement dialog, so the checks
        // below see all of them.
        waitFor(() -> text(home, R.id.total).equals("1200") && text(home, R.id.expire).equals("150")
                && home.findViewById(R.id.myaccount).getVisibility() == View.VISIBLE && dialogMessage() != null);

        assertEquals("Welcome", text(home, R.id.welTV));
        assertEquals("Aminah Demo", text(home, R.id.name));
        assertEquals(View.GONE, home.findViewById(R.id.earn).getVisibility());
        assertEquals("Double points on all receipts this month!", dialogMessage());

        TabLayout tabs = home.findViewById(R.id.mainTL1);
        assertEquals(2, tabs.getTabCount());
        // Selecting the second tab must replace the totals with account two's, 300 and 40.
        tabs.getTabAt(1).select();
        waitFor(() -> text(home, R.id.total).equals("300") && text(home, R.id.expire).equals("40"));
    }

    @Test
    public void typeFiveMemberGetsTheNoticeAndOneTab() {
        signIn("dealer@madcat.example", "dealer123");
        MainActivity home = start(MainActivity.class);
        boolean noticeShown = false;
        // All shown dialogs are searched, as the notice need not be the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            noticeShown |= message.getText().toString().equals(home.getString(R.string.indirect_message_en));
        }
        assertTrue(noticeShown);
        assertEquals(1, ((TabLayout) home.findViewById(R.id.mainTL1)).getTabCount());
        // The earn view is checked only after the stored account type becomes 5.
        waitFor(() -> SharedPrefManager.getInstance(home).getAccountType() == 5);
        assertEquals(View.VISIBLE, home.findViewById(R.id.earn).getVisibility());
    }

    @Test
    public void rejectedTokenOnAccountTwoLeavesTheTotal() throws Exception {
        User member = new User("1001", "Aminah Demo", "expired-token", "en", "Y", DEMO_EMAIL, DEMO_PASSWORD);
        // Type 1 is set so home offers the second tab selected below.
        member.setType(1);
        SharedPrefManager.getInstance(start(SignInActivity.class)).userLogin(member);
        MainActivity home = start(MainActivity.class);
        // answered() yields answered URLs; the wait below ends once the account-two request is
        // among them.
        List<String> answered = answered();

        String shown = text(home, R.id.total);
        ((TabLayout) home.findViewById(R.id.mainTL1)).getTabAt(1).select();
        waitFor(() -> answered.stream().anyMatch(url -> url.contains("/profile/account-two")));
        // The refused account-two request must leave the total shown before the tab change.
        assertEquals(shown, text(home, R.id.total));
    }

    @Test
    public void offlineHomeShowsTheCachedPoints() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        MainActivity online = start(MainActivity.class);
        waitFor(() -> text(online, R.id.total).equals("1200") && text(online, R.id.expire).equals("150"));

        goOffline();
        MainActivity offline = start(MainActivity.class);
        // Offline, home shows the cached total 1500 and expiring 150.
        assertEquals("1500", text(offline, R.id.total));
        assertEquals("150", text(offline, R.id.expire));
    }
}
