/*
 * Robolectric tests that build each adapter on a started SignInActivity, bind rows into a plain
 * FrameLayout parent and read the bound views back. The first test drives RecyclerViewAdapter
 * through two positions and checks the label, the background resource and the activity started on
 * click. The second checks DrawerItemCustomAdapter and EventsRecyclerAdapter through getView.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrerio.madcat.model.Receipt;
import com.zalrerio.madcat.model.SideModel;
import com.zalrerio.madcat.ui.activities.ReceiptActivity;
import com.zalrerio.madcat.ui.activities.RewardActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.ui.adapters.DrawerItemCustomAdapter;
import com.zalrerio.madcat.ui.adapters.EventsRecyclerAdapter;
import com.zalrerio.madcat.ui.adapters.RecyclerViewAdapter;

import java.util.Arrays;

import org.junit.Test;

/**
 * The list adapters fill their rows, and the menu tiles open their screens.
 */
public class AdaptersTest extends AppTestCase {

    @Test
    public void menuTilesShowTheirImageAndTitleAndOpenReceiptsAndRewards() {
        // The started activity serves as the Context and records the activities that the tiles
        // start.
        Activity activity = start(SignInActivity.class);
        int[] images = {R.drawable.earn_pay, R.drawable.reward_gallery};
        String[] titles = {"Earn", "Rewards"};
        // A raw type, so createViewHolder and bindViewHolder accept the adapter without naming its
        // holder class.
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = new RecyclerViewAdapter(activity, images, titles);
        FrameLayout parent = new FrameLayout(activity);

        Class<?>[] opened = {ReceiptActivity.class, RewardActivity.class};
        for (int i = 0; i < 2; i++) {
            // A fresh holder for each position, so no view state carries over from the previous
            // position.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(titles[i], ((TextView) holder.itemView.findViewById(R.id.menuTileText)).getText().toString());
            // The shadow gives the resource id the background drawable was created from, so this
            // checks the tile's background, not an image source.
            assertEquals(images[i], shadowOf(holder.itemView.findViewById(R.id.menuTileImage).getBackground()).getCreatedFromResId());
            holder.itemView.performClick();
            // getNextStartedActivity consumes the intent, so the second pass sees only the second
            // tile's click.
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void drawerAndReceiptRowsShowTheirItems() {
        Activity activity = start(SignInActivity.class);
        FrameLayout parent = new FrameLayout(activity);
        ColorDrawable icon = new ColorDrawable();
        DrawerItemCustomAdapter drawer = new DrawerItemCustomAdapter(activity, R.layout.drawer_list_item,
                new SideModel[]{new SideModel(icon, "Home")});
        // A null convertView makes the adapter inflate a new row.
        View row = drawer.getView(0, null, parent);
        assertEquals("Home", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        // assertSame requires the very drawable instance passed in, not an equal one.
        assertSame(icon, ((ImageView) row.findViewById(R.id.imageViewIcon)).getDrawable());

        // Two receipts, the first with null as its last argument. Position 1 is read below.
        EventsRecyclerAdapter events = new EventsRecyclerAdapter(Arrays.asList(
                new Receipt("01-01-2026", "02-01-2026", "INV-1", null),
                new Receipt("03-01-2026", "04-01-2026", "INV-2", "Shop")), activity);
        assertEquals(2, events.getCount());
        assertEquals("INV-2", ((TextView) events.getView(1, null, parent).findViewById(R.id.invoice)).getText().toString());
    }
}
