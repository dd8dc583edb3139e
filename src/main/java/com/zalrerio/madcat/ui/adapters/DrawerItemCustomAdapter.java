/*
 * Fills each row of a drawer list with one SideModel's icon and name, read by position from the
 * array given to the constructor. The same array is also passed to ArrayAdapter, which uses it for
 * the row count.
 */
package com.zalrerio.madcat.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.SideModel;

public class DrawerItemCustomAdapter extends ArrayAdapter<SideModel> {

    private Context mContext;
    private int layoutResourceId;
    SideModel data[] = null;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, SideModel[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context from the constructor must be an Activity, since it is cast here to get its
        // inflater; any other Context throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = listItem.findViewById(R.id.textViewName);

        SideModel item = data[position];


        imageViewIcon.setImageDrawable(item.icon);
        textViewName.setText(item.name);

        return listItem;
    }

}
