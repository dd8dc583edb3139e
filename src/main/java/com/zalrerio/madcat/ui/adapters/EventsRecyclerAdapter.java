/*
 * Shows a list of receipts as rows of the invoice_recycler layout, setting each row's invoice text
 * to the name of the receipt at that position.
 */
package com.zalrerio.madcat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Receipt;

import java.util.List;

public class EventsRecyclerAdapter extends ArrayAdapter<Receipt> {

    private Context ctx;
    private List<Receipt> listEvents;

    public EventsRecyclerAdapter(List<Receipt> listEvents, Context ctx) {
        super(ctx, R.layout.invoice_recycler, listEvents);
        this.listEvents = listEvents;
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_recycler, parent, false);
        TextView invoiceView = view.findViewById(R.id.invoice);
        // Positions come from ArrayAdapter's count of the list passed to super, so this list must
        // hold an entry at each of them.
        invoiceView.setText(listEvents.get(position).getName());
        return view;
    }

}
