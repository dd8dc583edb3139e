/*
 * Loads the signed-in user's receipts from the server and shows them as expandable groups.
 * onCreate puts the inflated layout into BaseActivity's contentFrame and reads the user from
 * SharedPrefManager. It then builds the adapter, requests the pending list and adds the tabs.
 * Every Volley response reaches parseReceiptJson through receiptListener. That method reformats
 * the dates, saves each receipt through SharedPrefManager, and rebuilds the adapter's header and
 * child lists through prepareListData. The adapter and the lists it was built over must exist
 * before the first response arrives, because parsing writes straight into them.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Receipt;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.ui.adapters.ExpandableListAdapter;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's receipts in an expandable list, one group per receipt, under four status tabs
 * that each reload the list from their own endpoint. Every response goes through parseReceiptJson,
 * which appends to receiptList.
 */
public class ReceiptActivity extends BaseActivity {

    /**
     * Root of the inflated activity_receipt layout; every view below is looked up inside it rather
     * than on the activity.
     */
    private View contentView;
    private TextView snapHere;
    private LinearLayout snapLL;
    private ExpandableListView expListView;
    /**
     * Built over listDataHeader and listDataChild, the same list and map that prepareListData
     * clears and refills in place.
     */
    private ExpandableListAdapter listAdapter;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    private TabLayout receiptTL;
    /**
     * Accumulates parsed receipts across responses; only a tab selection clears it, so a second
     * response for the same tab would append.
     */
    private List<Receipt> receiptList;

    private User user;
    /**
     * Chooses which set of tab labels setupTabs adds; only "en" and "bm" produce tabs.
     */
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and inserted at index 0 of contentFrame, so it
        // sits beneath any views BaseActivity already placed there.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_receipt, null, false);
        contentFrame.addView(contentView, 0);

        expListView = contentView.findViewById(R.id.list);
        snapLL = contentView.findViewById(R.id.snapLL);
        snapHere = contentView.findViewById(R.id.snapHere);
        receiptTL = contentView.findViewById(R.id.receiptTL);

        // Later lines call user.getLang() and user.getToken() directly, so this screen relies on a
        // user already being stored.
        user = SharedPrefManager.getInstance(this).getUser();

        receiptList = new ArrayList<>();
        lang = user.getLang();

        snapHere.setText(MultiText.getString(this, "snap_your_receipt_here_"));
        snapLL.setOnClickListener(v -> startActivity(new Intent(ReceiptActivity.this, UploadInvoiceActivity.class)));

        // The adapter is set before any request goes out. fetchPending is called here directly
        // because the tab listener is registered only after the first tab is added and selected,
        // so that selection never triggers a fetch.
        initExpandableLsAdapter();
        fetchPending();
        setupTabs();
    }

    private void initExpandableLsAdapter() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    /**
     * Rebuilds the header and child data from receiptList. Group i gets one header and two child
     * lines, stored under the key String.valueOf(i), so the third receipt's children are under
     * "2".
     */
    private void prepareListData() {
        // Clears in place rather than replacing the collections, because the adapter was
        // constructed with these same objects.
        listDataHeader.clear();
        listDataChild.clear();

        String headerStr;
        String childStr;
        String mapKey;

        for (int i = 0; i < receiptList.size(); i++) {
            Receipt rec = receiptList.get(i);
            // Shown as the group row; addedDate has already been reformatted by parseReceiptJson.
            headerStr = "Added Date: " + rec.getAddedDate() + ", Distributor: " + rec.getReseller();
            Log.i("Receipt", "prepareListData() headerStr: " + headerStr);
            listDataHeader.add(headerStr);
            List<String> childList = new ArrayList<>();
            childList.add("Invoice No: " + rec.getName() + ", Invoice Date: " + rec.getInvoiceDate());
            childList.add("Total Points: " + rec.getTotalPoints() + ", Total Items: " + rec.getTotalItems());
            // Repeats the text of the first child line and is used only for logging.
            childStr = "Invoice No: " + rec.getName() + ", Invoice Date: " + rec.getInvoiceDate();
            Log.i("Receipt", "prepareListData() childStr: " + childStr);

            // Keyed by group position, so group i looks up its children under String.valueOf(i).
            mapKey = String.valueOf(i);
            Log.i("Receipt", "prepareListData() mapKey: " + mapKey);
            listDataChild.put(mapKey, childList);
        }

        // Hands the refilled collections back and then notifies, so the expandable list redraws
        // all groups.
        listAdapter.updateData(listDataHeader, listDataChild);
        listAdapter.notifyDataSetChanged();
    }


    /**
     * receipts holds the receipt objects. totalpoint, totalitem and resellername are parallel
     * arrays matched to receipts by index i. When a parallel array is missing or shorter, that
     * receipt gets 0 or "N/A". A JSONException at any point ends the parse: receipts already
     * appended stay in receiptList, but prepareListData is not called.
     */
    private void parseReceiptJson(String json) {
        try {
            Log.i("Receipt", "parseReceiptJson() response: " + json);
            JSONObject jObj = new JSONObject(json);

            String invoiceNo, invoiceDate, reseller, addedDate;
            int totalPoint, totalItem;
            JSONArray jsonArrayReceipts, jsonArrayTotalPoint, jsonArrayTotalItem, jsonArrayReseller;

            if (!jObj.isNull("receipts")) {
                // optString turns the field into JSON text and it is parsed again, so this accepts
                // either a real array or a string holding array JSON.
                jsonArrayReceipts = new JSONArray(jObj.optString("receipts"));
            } else {
                Log.i("Receipt", "parseReceiptJson() No receipts data");
                // With no receipts, the list is rebuilt from whatever receiptList already holds. A
                // tab change clears it, so this shows an empty list.
                prepareListData();
                return;
            }

            if (!jObj.isNull("totalpoint")) {
                jsonArrayTotalPoint = new JSONArray(jObj.optString("totalpoint"));
            } else {
                Log.i("Receipt", "parseReceiptJson() No totalpoint data");
                // An empty array makes every index fall through to the default in the loop below,
                // so each receipt gets 0 points.
                jsonArrayTotalPoint = new JSONArray();
            }

            if (!jObj.isNull("totalitem")) {
                jsonArrayTotalItem = new JSONArray(jObj.optString("totalitem"));
            } else {
                Log.i("Receipt", "parseReceiptJson() No totalitem data");
                jsonArrayTotalItem = new JSONArray();
            }

            if (!jObj.isNull("resellername")) {
                jsonArrayReseller = new JSONArray(jObj.optString("resellername"));
            } else {
                Log.i("Receipt", "parseReceiptJson() No resellername data");
                jsonArrayReseller = new JSONArray();
            }

            Log.i("Receipt", "parseReceiptJson() totalPoints.length(): " + jsonArrayTotalPoint.length());
            Log.i("Receipt", "parseReceiptJson() totalItems.length(): " + jsonArrayTotalItem.length());
            Log.i("Receipt", "parseReceiptJson() resellers.length(): " + jsonArrayReseller.length());

            for (int i=0; i<jsonArrayReceipts.length(); i++) {
                // getJSONObject throws for an element that is not an object; that ends the whole
                // parse through the outer catch.
                JSONObject jsonObject = jsonArrayReceipts.getJSONObject(i);
                invoiceNo = jsonObject.optString("invoice_no");
                invoiceDate = jsonObject.optString("date_of_receipt");
                addedDate = jsonObject.optString("created_datetime");

                if (i < jsonArrayTotalPoint.length()) {
                    // getInt throws JSONException for a value that cannot be read as a number,
                    // which also ends the parse.
                    totalPoint = jsonArrayTotalPoint.getInt(i);
                    Log.i("Receipt", "total_point at " + i + " = " + totalPoint);
                } else {
                    totalPoint = 0;
                }

                if (i < jsonArrayTotalItem.length()) {
                    totalItem = jsonArrayTotalItem.getInt(i);
                    Log.i("Receipt", "total_item at " + i + " = " + totalItem);
                } else {
                    totalItem = 0;
                }

                if (i < jsonArrayReseller.length()) {
                    reseller = jsonArrayReseller.getString(i);
                    Log.i("Receipt", "reseller at " + i + " = " + reseller);
                } else {
                    reseller = "N/A";
                }

                // Android's optString returns the text "null" for a JSON null but an empty string
                // for a missing key. Only the first case becomes "N/A"; a missing invoice_no stays
                // empty.
                if (invoiceNo.trim().equals("null")) {
                    invoiceNo = "N/A";
                }
                if (reseller.trim().equals("null")) {
                    reseller = "N/A";
                }
                Log.i("Receipt", "parseReceiptJson() invoice_no: " + invoiceNo);
                Log.i("Receipt", "parseReceiptJson() invDateRec: " + invoiceDate);
                Log.i("Receipt", "parseReceiptJson() addDateRec: " + addedDate);
                Log.i("Receipt", "parseReceiptJson() reseller: " + reseller);

                // A JSON-null date becomes "N/A". A missing date arrives as "", which passes this
                // test, fails to parse, and is left empty.
                if (!addedDate.trim().equals("null")) {
                    // Expects date and time; a created_datetime holding only a date throws
                    // ParseException here and keeps its raw text.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = sdf.parse(addedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A date that does not parse is shown as it came.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                    if (date != null) addedDate = sdf2.format(date);
                } else {
                    addedDate = "N/A";
                }

                if (!invoiceDate.trim().equals("null")) {
                    // SimpleDateFormat.parse reads from the start of the text and ignores anything
                    // after the match, so an invoice date with a trailing time still parses.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = sdf.parse(invoiceDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                    if (date != null) invoiceDate = sdf2.format(date);
                } else {
                    invoiceDate = "N/A";
                }

                // Arguments are passed in the order added date, invoice date, invoice number,
                // reseller.
                Receipt rec = new Receipt(addedDate, invoiceDate, invoiceNo, reseller);
                rec.setTotalPoints(totalPoint);
                rec.setTotalItems(totalItem);
                receiptList.add(rec);
                // Each receipt is also saved through SharedPrefManager as it is parsed, before the
                // list is redrawn.
                SharedPrefManager.getInstance(ReceiptActivity.this).saveReceipt(rec);
            }

            // Runs once after the loop, so the view changes only when every receipt in the
            // response has been handled.
            prepareListData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Volley delivers responses on the main thread, so parseReceiptJson can update the adapter
     * directly.
     */
    private Response.Listener<String> receiptListener = response -> {
        Log.i("VOLLEY", "response: " + response);
        parseReceiptJson(response);
    };
    /**
     * Failures are only logged; the list is not rebuilt, so it keeps showing whatever was drawn
     * before.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.e("VOLLEY", "error: " + error.getMessage());
        error.printStackTrace();
    };

    private void fetchPending() {
        // All four fetch methods differ only in path; each passes the user's token as a query
        // parameter and shares the same two listeners.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.loyalty-portal.example/receipt/receipt-list-pending?access-token=" + user.getToken(), receiptListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void fetchProcessing() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.loyalty-portal.example/receipt/receipt-list-processing?access-token=" + user.getToken(), receiptListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void fetchApproved() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.loyalty-portal.example/receipt/receipt-list-approves?access-token=" + user.getToken(), receiptListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void fetchDeclined() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.loyalty-portal.example/receipt/receipt-list-declines?access-token=" + user.getToken(), receiptListener, errorListener);
        AppSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * For a language other than "en" or "bm" no tabs are added, but the listener is still
     * attached.
     */
    private void setupTabs() {
        if (lang.equalsIgnoreCase("en")) {
            TabLayout.Tab pendingTab = receiptTL.newTab();
            pendingTab.setText(R.string.pending_en);
            receiptTL.addTab(pendingTab);
            // Selecting before the listener exists means no fetch happens here; onCreate already
            // requested the pending list.
            pendingTab.select();

            TabLayout.Tab processingTab = receiptTL.newTab();
            receiptTL.addTab(processingTab.setText(R.string.processing_en));

            TabLayout.Tab approvedTab = receiptTL.newTab();
            receiptTL.addTab(approvedTab.setText(R.string.approve_en));

            TabLayout.Tab declinedTab = receiptTL.newTab();
            receiptTL.addTab(declinedTab.setText(R.string.decline_en));

            // GRAVITY_FILL spreads the four tabs across the full width.
            receiptTL.setTabGravity(TabLayout.GRAVITY_FILL);
        } else if (lang.equalsIgnoreCase("bm")) {
            TabLayout.Tab pendingTab = receiptTL.newTab();
            pendingTab.setText(R.string.pending_bm);
            receiptTL.addTab(pendingTab);
            pendingTab.select();

            TabLayout.Tab processingTab = receiptTL.newTab();
            receiptTL.addTab(processingTab.setText(R.string.processing_bm));

            TabLayout.Tab approvedTab = receiptTL.newTab();
            receiptTL.addTab(approvedTab.setText(R.string.approve_bm));

            TabLayout.Tab declinedTab = receiptTL.newTab();
            receiptTL.addTab(declinedTab.setText(R.string.decline_bm));

            receiptTL.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        receiptTL.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Cleared before the request so the response replaces the previous tab's receipts
                // instead of appending to them.
                receiptList.clear();
                // Positions follow the order the tabs were added: 0 pending, 1 processing, 2
                // approved, 3 declined.
                switch (receiptTL.getSelectedTabPosition()) {
                    case 0:
                        fetchPending();
                        break;
                    case 1:
                        fetchProcessing();
                        break;
                    case 2:
                        fetchApproved();
                        break;
                    case 3:
                        fetchDeclined();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
