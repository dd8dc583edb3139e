/*
 * Builds the main menu tiles from two parallel arrays, a drawable resource id and a title per
 * position, and opens a screen when a tile is tapped. The drawable id at the tapped position, not
 * the position itself, picks the target: earn_pay opens ReceiptActivity, reward_gallery opens
 * RewardActivity, and any other id does nothing.
 */
package com.zalrerio.madcat.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrerio.madcat.R;
import com.zalrerio.madcat.ui.activities.ReceiptActivity;
import com.zalrerio.madcat.ui.activities.RewardActivity;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private Context context;
    private int image[];
    private String titles[];

    public RecyclerViewAdapter(Context context, int[] image, String[] titles ){
        this.image = image;
        this.context = context;
        this.titles = titles;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_main_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The tile's Button shows the image as its background, loaded from the resource id in
        // image[].
        holder.imageView.setBackground(context.getResources().getDrawable(image[position]));
        holder.textView.setText(titles[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching on the resource id keeps each tile's action tied to its image, so
                // reordering both arrays together moves the actions with them.
                switch (image[position]) {
                    case R.drawable.earn_pay:
                        Intent pay = new Intent(context, ReceiptActivity.class);
                        // Starting an activity from a Context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK, so the flag lets any context be passed to the
                        // constructor.
                        pay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(pay);
                        break;
                    case R.drawable.reward_gallery:
                        Intent rg = new Intent(context, RewardActivity.class);
                        rg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(rg);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows image[], so titles[] must be at least as long, as it is read by
        // position.
        return image.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * A Button, not an ImageView, holds the tile image as its background.
         */
        Button imageView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.menuTileImage);
            textView = itemView.findViewById(R.id.menuTileText);
        }
    }

}
