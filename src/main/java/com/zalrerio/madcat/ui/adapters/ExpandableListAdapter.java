/*
 * Backs a two-level expanding list where each header string is a group and its child strings come
 * from the map entry for that group's position. Counts and items are read straight from the header
 * list and the map, so the two must agree and every group index needs a map entry. updateData
 * replaces both references at once, and later calls read the new data.
 */
package com.zalrerio.madcat.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalrerio.madcat.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child titles keyed by the group position as a string
    private HashMap<String, List<String>> _listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listDataChild) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
    }

    /**
     * Both arguments must be non-null, since their sizes are logged before they are stored.
     */
    public void updateData(List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
        Log.i("ExpandableListAdapter", "updateData() listDataHeader length: " + listDataHeader.size());
        Log.i("ExpandableListAdapter", "updateData() listChildData length: " + listChildData.size());

        _listDataHeader = listDataHeader;
        _listDataChild = listChildData;


        Log.i("ExpandableListAdapter", "updateData() this._listDataHeader length: "
                + this._listDataHeader.size());
        Log.i("ExpandableListAdapter", "updateData() this._listDataChild length: "
                + this._listDataChild.size());
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Group 3 gives the key "3". If the map lacks that key, get returns null and both the log
        // call and the return throw NullPointerException.
        String mapKey = "" + groupPosition;
        Log.i("ExpandableListAdapter", "getChild(" + groupPosition + ", " + childPosition + ") mapKey: " + mapKey);

        Log.i("ExpandableListAdapter", "getChild(" + groupPosition + ", " + childPosition + "): "
                + this._listDataChild.get(mapKey).get(childPosition));

        return this._listDataChild.get(mapKey)
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group, since the child position is returned
        // unchanged.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Reads the text through getChild, so the same key rule and the same failure on a missing
        // key apply here.
        final String childText = (String) getChild(groupPosition, childPosition);

        // A recycled view is reused as it is, with only its text replaced; a new one is inflated
        // from list_item when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same key form as getChild. A group with no map entry makes this throw, while an
        // empty list gives zero children.
        String mapKey = "" + groupPosition;
        Log.i("ExpandableListAdapter", "getChildrenCount(" + groupPosition + ") mapKey: " + mapKey);

        Log.i("ExpandableListAdapter", "getChildrenCount(" + groupPosition + ") this._listDataChild.get(mapKey).size(): "
                + this._listDataChild.get(mapKey).size());

        return this._listDataChild.get(mapKey)
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they shift when the headers change; hasStableIds returns
        // false to match.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows reuse the invoice_recycler layout, so its invoice TextView holds the
            // header.
            convertView = inflater.inflate(R.layout.invoice_recycler, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.invoice);
        lblListHeader.setText(headerTitle);
        // An expanded group shows up to two lines of its title, and a collapsed one shows only the
        // first line.
        if(isExpanded){
            lblListHeader.setMaxLines(2);
        } else {
            lblListHeader.setMaxLines(1);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
