/*
 * onCreate reads the limit, the camera flag and the preselection, and builds the folder list once
 * from a MediaStore query. It then shows the first folder in a three-column grid below a
 * horizontal folder strip. One adapter class serves both lists and picks the row kind from each
 * item's type. A folder tap refills the shared images list. An image tap toggles its path in
 * mResults, the single selection behind the check marks, the Done counter and the returned result.
 */
package com.zalrerio.madcat.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.FolderItem;
import com.zalrerio.madcat.model.ImageItem;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.OnFolderRecyclerViewInteractionListener;
import com.zalrerio.madcat.util.OnImageRecyclerViewInteractionListener;
import com.zalrerio.madcat.util.SelectorSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's MediaStore, folder by folder, up to selector_max_image_number,
 * starting from selector_initial_selected_list. The chosen paths go back as selector_results. With
 * selector_show_camera the grid starts with a camera item, whose photo is returned too.
 */
public class ImagesSelectorActivity extends AppCompatActivity
        implements OnImageRecyclerViewInteractionListener, OnFolderRecyclerViewInteractionListener {

    private static final int REQUEST_CAMERA = 1;

    private final List<FolderItem> folders = new ArrayList<>();
    private final List<ImageItem> images = new ArrayList<>();
    /**
     * Chosen file paths, in the order they were tapped. Preselected paths count toward the limit
     * even when no folder holds them.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Comes from the extra, or defaults to 5. With a limit of 0, every tap on an unselected image
     * only shows the toast.
     */
    private int maxImages;
    private boolean showCamera;
    /**
     * Set just before the camera starts and read when it returns. It lives only in this field, so
     * it does not survive the activity being recreated.
     */
    private String mCameraPhotoPath;
    /**
     * Kept so that folder taps and image taps can notify the grid.
     */
    private ItemAdapter imageAdapter;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_selector);

        Intent intent = getIntent();
        maxImages = intent.getIntExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, SelectorSettings.mMaxImageNumber);
        showCamera = intent.getBooleanExtra(SelectorSettings.SELECTOR_SHOW_CAMERA, SelectorSettings.isShowCamera);
        // This is null when the caller sends no preselection. addAll copies its elements, so later
        // toggles change only this activity's list.
        ArrayList<String> initial = intent.getStringArrayListExtra(SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST);
        if (initial != null) {
            mResults.addAll(initial);
        }

        // Must run before the adapters are built and before folders.get(0). It adds All first, so
        // folders is never empty here, even when the query returns no cursor.
        loadFolders();

        RecyclerView folderView = findViewById(R.id.folders);
        folderView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The folder adapter holds the live folders list, which is already filled, so no notify
        // call is needed.
        folderView.setAdapter(new ItemAdapter(folders));

        RecyclerView imageView = findViewById(R.id.recycler);
        imageView.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ItemAdapter(images);
        imageView.setAdapter(imageAdapter);

        done = findViewById(R.id.done);
        done.setOnClickListener(v -> returnResults());
        // Shows the preselection count. For example, 2 paths passed in with a limit of 5 show the
        // select_ text followed by (2/5).
        updateDoneButton();

        // Opens All, which fills the grid. This must come after imageAdapter is assigned, because
        // the call notifies it.
        onFolderItemInteraction(folders.get(0));
    }

    /**
     * The first folder holds every image; the others group them by the folder they are in.
     */
    private void loadFolders() {
        FolderItem all = new FolderItem("All", "", null);
        folders.add(all);

        // The column order matches the indexes read below: 0 is the path, 1 the display name and 2
        // the date added.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        // Sorted newest first, so the first image seen for a folder, and for All, is its newest.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Without a cursor, only the empty All folder remains.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            ImageItem item = new ImageItem(cursor.getString(1), path, cursor.getLong(2));
            File dir = new File(path).getParentFile();
            FolderItem folder = null;
            // A linear search that also visits All. All's path is empty, and an absolute path is
            // never empty, so All never matches a directory.
            for (FolderItem f : folders) {
                if (f.path.equals(dir.getAbsolutePath())) {
                    folder = f;
                }
            }
            if (folder == null) {
                // The first image seen in a new directory becomes its cover, which the descending
                // order makes its newest.
                folder = new FolderItem(dir.getName(), dir.getAbsolutePath(), path);
                folders.add(folder);
            }
            folder.mediaItems.add(item);
            // The same ImageItem object goes into both its folder and All, so All counts every row
            // exactly once.
            all.mediaItems.add(item);
            // All starts with no cover, so it takes the path from the first row.
            if (all.coverImagePath == null) {
                all.coverImagePath = path;
            }
        }
        cursor.close();
    }

    @Override
    public void onFolderItemInteraction(FolderItem item) {
        // Cleared in place, because the grid adapter holds this same list. Clearing, refilling and
        // notifying is what redraws it.
        images.clear();
        if (showCamera) {
            // When enabled, the camera item comes first in every folder. It has an empty name and
            // a date of 0.
            images.add(new ImageItem("", SelectorSettings.CAMERA_ITEM_PATH, 0));
        }
        images.addAll(item.mediaItems);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImageItemInteraction(ImageItem item) {
        // The order of checks matters. Deselecting always works, even at the limit. The limit is
        // checked before the camera, so at 5/5 a camera tap shows the toast instead of opening the
        // camera.
        if (mResults.contains(item.path)) {
            mResults.remove(item.path);
        } else if (mResults.size() >= maxImages) {
            Toast.makeText(this, MultiText.getString(this,
                    "you_may_upload_up_to_5_receipt_photos_photos_must_be_in_portrait_mode_and_must_not_be_blurry_"), Toast.LENGTH_SHORT).show();
            return;
        } else if (item.isCamera()) {
            launchCamera();
            return;
        } else {
            mResults.add(item.path);
        }
        // Only real toggles reach this point. The early returns leave the counter and the grid
        // unchanged.
        updateDoneButton();
        imageAdapter.notifyDataSetChanged();
    }

    private void launchCamera() {
        try {
            // Creates an empty, uniquely named file in the app's external Pictures folder, which
            // the camera writes into through the content URI.
            File photo = File.createTempFile("JPEG_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mCameraPhotoPath = photo.getAbsolutePath();
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority is configured to cover that folder.
            Uri photoURI = FileProvider.getUriForFile(this, "com.zalrerio.madcat.fileprovider", photo);
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePicture, REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture adds nothing and keeps the selector open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Adds the photo and finishes at once. For example, two earlier picks plus the photo
            // return 3 paths. The limit check before launch keeps this total within maxImages.
            mResults.add(mCameraPhotoPath);
            returnResults();
        }
    }

    private void updateDoneButton() {
        done.setText(MultiText.getString(this, "select_") + " (" + mResults.size() + "/" + maxImages + ")");
    }

    private void returnResults() {
        Intent data = new Intent();
        // The list is sent even when unchanged, in which case it returns the preselection.
        data.putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, mResults);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Rows for both lists: a folder shows its cover and size, an image its picture and whether it
     * is chosen.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

        /**
         * Typed as List<?> so one class serves both folder and image lists. It keeps a reference
         * to the activity's list, so it sees later changes.
         */
        private final List<?> items;

        ItemAdapter(List<?> items) {
            this.items = items;
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView label;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.rvImageView1);
                label = view.findViewById(R.id.rvTextView1);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both row kinds share one layout: an image above a label.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Object item = items.get(position);
            // Anything that is not a FolderItem is cast to ImageItem, so each list must hold only
            // these two types.
            if (item instanceof FolderItem) {
                FolderItem folder = (FolderItem) item;
                holder.label.setText(folder.name + " (" + folder.mediaItems.size() + ")");
                Glide.with(ImagesSelectorActivity.this).load(folder.coverImagePath).into(holder.image);
                // The listener is set on every bind because holders are reused for other items.
                holder.itemView.setOnClickListener(v -> onFolderItemInteraction(folder));
            } else {
                ImageItem image = (ImageItem) item;
                if (image.isCamera()) {
                    holder.label.setText("Camera");
                    holder.image.setImageResource(R.drawable.ic_camera);
                } else {
                    // The check mark is read from mResults at bind time, which is why an image tap
                    // notifies the whole adapter.
                    holder.label.setText((mResults.contains(image.path) ? "\u2713 " : "") + image.name);
                    Glide.with(ImagesSelectorActivity.this).load(new File(image.path)).into(holder.image);
                }
                holder.itemView.setOnClickListener(v -> onImageItemInteraction(image));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
