/*
 * Shows a single local image file, whose path comes from the "photoPath" extra, scaled to fit the
 * screen under a toolbar. The toolbar's up arrow closes the activity.
 */
package com.zalrerio.madcat.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.util.MultiText;

import java.io.File;
import java.util.ArrayList;

public class FullscreenImgActivity extends AppCompatActivity {

    ArrayList<String> mResults = new ArrayList<String>();

    private Button closeButton;

    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_img);

        photoView = findViewById(R.id.fullscreen_content);

        Toolbar toolbar = findViewById(R.id.fullscreen_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(MultiText.getString(this, "snap_earn_"));

        String photoPath = getIntent().getStringExtra("photoPath");

        // photoPath must be non-null, since the File constructor throws a NullPointerException on
        // null.
        Uri imageUri = Uri.fromFile(new File(photoPath));

        int width = photoView.getWidth();
        int height = photoView.getHeight();

        // Glide uses the view's current width and height as the target size for decoding the
        // image.
        RequestOptions requestOptions  = new RequestOptions()
                .override(width, height);

        Glide.with(this)
                .load(imageUri)
                .apply(requestOptions.fitCenter())
                .into(photoView);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing returns to whichever screen started this one.
        finish();
        return true;
    }
}
