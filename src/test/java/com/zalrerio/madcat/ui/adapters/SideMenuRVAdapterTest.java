/*
 * Binds the second row of SideMenuRVAdapter, at position 1, to a view holder and taps it twice,
 * expecting ProfileActivity to start on each tap. The rows carry only a plain drawable and a
 * label, so the position alone decides which screen opens.
 */
package com.zalrerio.madcat.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrerio.madcat.AppTestCase;
import com.zalrerio.madcat.model.SideModel;
import com.zalrerio.madcat.ui.activities.ProfileActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;

import org.junit.Test;

/**
 * A side menu row that opens a screen opens it again after the member comes back.
 */
public class SideMenuRVAdapterTest extends AppTestCase {

    @Test
    public void profileRowOpensProfileEachTime() {
        Activity activity = start(SignInActivity.class);
        SideModel[] rows = new SideModel[5];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SideModel(new ColorDrawable(), "Row " + i);
        }
        SideMenuRVAdapter adapter = new SideMenuRVAdapter(activity, rows);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder((SideMenuRVAdapter.SideMenuViewHolder) holder, 1);

        // The second tap checks that the row still opens the screen after it has been used once.
        for (int tap = 0; tap < 2; tap++) {
            holder.itemView.performClick();
            assertEquals(ProfileActivity.class.getName(), nextStarted(activity));
        }
    }
}
