/*
 * Reads ReceiptActivity's list as text and checks each of its four tabs. rows flattens the
 * expandable list into one string per group: the header's invoice view text, then each child's
 * text, joined with " | ". The test first waits for a known row in the opening tab. It then
 * selects the other tabs in turn and waits until the list equals exactly one expected receipt.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zalrerio.madcat.ui.activities.ReceiptActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The receipt tabs list the member's receipts from their endpoints.
 */
public class ReceiptsTest extends AppTestCase {

    /** Each listed receipt as its header, invoice line and points line. */
    static List<String> rows(ReceiptActivity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.list)).getExpandableListAdapter();
        // This parent is never shown; it is there only so the adapter can inflate group and child
        // views against a container.
        FrameLayout parent = new FrameLayout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Passing a null convert view makes the adapter build a new view each time, so no text
            // from an earlier row carries over.
            String row = ((TextView) adapter.getGroupView(i, true, null, parent).findViewById(R.id.invoice)).getText().toString();
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                row += " | " + ((TextView) adapter.getChildView(i, j, false, null, parent).findViewById(R.id.lblListItem)).getText();
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void eachTabListsItsReceiptsWithInvoiceAndPointsLines() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        ReceiptActivity activity = start(ReceiptActivity.class);
        // The first tab loads without a tap. contains is used because that tab can also hold
        // receipts uploaded by other tests, since the backend keeps them in memory.
        waitFor(() -> rows(activity).contains("Added Date: 03-11-2026, Distributor: Kedai Ah Seng"
                + " | Invoice No: INV-1001, Invoice Date: 02-11-2026 | Total Points: 0, Total Items: 2"));

        TabLayout tabs = activity.findViewById(R.id.receiptTL);
        assertEquals(4, tabs.getTabCount());
        String processing = "Added Date: 21-10-2026, Distributor: Syarikat Maju Jaya"
                + " | Invoice No: INV-0990, Invoice Date: 20-10-2026 | Total Points: 0, Total Items: 3";
        tabs.getTabAt(1).select();
        // The later tabs are compared with equals, so each must list only its one receipt.
        waitFor(() -> rows(activity).equals(List.of(processing)));
        tabs.getTabAt(2).select();
        waitFor(() -> rows(activity).equals(List.of("Added Date: 13-09-2026, Distributor: Kedai Ah Seng"
                + " | Invoice No: INV-0950, Invoice Date: 12-09-2026 | Total Points: 120, Total Items: 4")));
        tabs.getTabAt(3).select();
        // Dates that don't parse are shown as they came.
        waitFor(() -> rows(activity).equals(List.of("Added Date: , Distributor: Kedai Ah Seng"
                + " | Invoice No: INV-0970, Invoice Date: 01/10/2026 | Total Points: 0, Total Items: 1")));
    }
}
