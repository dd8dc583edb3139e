/*
 * Drives the side menu: each row shows a SideModel's name and icon, and a tap routes by position.
 * The first two rows are fixed as main and profile, and the last two as settings and logout.
 * selectedIndex records the current row so that tapping it again does nothing, and only the click
 * listener reads it.
 */
package com.zalrerio.madcat.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.SideModel;
import com.zalrerio.madcat.ui.activities.MainActivity;
import com.zalrerio.madcat.ui.activities.ProfileActivity;
import com.zalrerio.madcat.ui.activities.SettingActivity;
import com.zalrerio.madcat.util.SharedPrefManager;

public class SideMenuRVAdapter extends RecyclerView.Adapter<SideMenuRVAdapter.SideMenuViewHolder> {

    private SideModel[] dataSet;
    private Activity mActivity;
    private int selectedIndex;

    /**
     * Inner Class that represents an item of the side menu
     *
     */
    class SideMenuViewHolder extends RecyclerView.ViewHolder {
        public TextView txtLabel;
        public ImageView imgView;

        public SideMenuViewHolder(View itemView) {
            super(itemView);

            Log.i("SideMenuRecyclerAdapter", "SideMenuViewHolder() constructor");

            txtLabel = itemView.findViewById(R.id.rvTextView1);
            imgView = itemView.findViewById(R.id.rvImageView1);
        }
    }

    /**
     * Package-private, so only code in this package can create it. data must be non-null because
     * its length is logged here.
     */
    SideMenuRVAdapter(Activity act, SideModel[] data) {
        dataSet = data;
        mActivity = act;
        selectedIndex = 0; //  selected view will be the main

        Log.i("SideMenuRecyclerAdapter", "Class constructor. dataSet count: " + this.dataSet.length);
    }

    @NonNull
    @Override
    public SideMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i("SideMenuRecyclerAdapter", "onCreateViewHolder() viewTYpe: " + viewType);

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item_1, parent, false);

        return new SideMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SideMenuViewHolder holder, int position) {
        Log.i("SideMenuRecyclerAdapter", "onBindViewHolder() position: " + position);

        // The array is indexed directly, so position must be below dataSet.length, which
        // getItemCount reports.
        SideModel item = dataSet[position];

        String label = item.name;
        Log.i("SideMenuRecyclerAdapter", "onBindViewHolder() label: " + label);

        holder.txtLabel.setText(label);
        holder.imgView.setImageDrawable(item.icon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position from this bind, so a tap uses the index the
                // row had when it was bound.
                Log.i("SideMenuRecyclerAdapter", "setOnClickListener() position: " + position);

                // if selected position is the same as current position, do nothing
                if (position == selectedIndex) {
                    Log.i("SideMenuRecyclerAdapter", "setOnClickListener() position == selectedIndex, DO NOTHING");
                    return;
                }

                // The selection is updated before routing, so tapping a middle row with no action
                // still marks it as selected. A row that opens a screen over this one puts the
                // selection back, so after returning the same row opens it again.
                int previous = selectedIndex;
                selectedIndex = position;

                // Counting from the end keeps settings and logout last whatever the list length.
                // With five rows, row 0 opens main, 1 opens profile, 3 opens settings and 4 logs
                // out, while row 2 has no action and just becomes selected.
                int count = getItemCount();

                // Branches are tested in order, so on short lists the earlier one wins. With three
                // rows, row 1 is both 1 and count-2, and it opens profile.
                if (position == 0) {
                    //  Main
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                    selectedIndex = previous;

                } else if (position == 1) {
                    //  Profile
                    Intent intent = new Intent(mActivity, ProfileActivity.class);
                    mActivity.startActivity(intent);
                    selectedIndex = previous;

                } else if (position == count - 2) {
                    // Second to last item: settings
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    mActivity.startActivity(intent);
                    selectedIndex = previous;

                } else if (position == count - 1) {
                    // Last item: logout

                    //  Clear shared preferences
                    SharedPrefManager.getInstance(mActivity).logout();

                    // The stored preferences are cleared just above, before this activity is
                    // finished. Unlike the other routes, this one does not put selectedIndex back.
                    mActivity.finish();

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the array length; an empty array shows no rows, so no click can happen.
        return dataSet.length;
    }
}
