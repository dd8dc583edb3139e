package com.zalrerio.madcat.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.ui.activities.FullscreenImgActivity;

import java.io.File;
import java.util.List;

/**
 * Shows thumbnails of local image files. Each thumbnail can be opened full screen or removed after
 * a confirmation.
 */
public class UploadRVAdapter extends RecyclerView.Adapter<UploadRVAdapter.MyViewHolder> {

	//  Properties
	private List<String> filepaths;
	/**
	 * The list passed in is changed in place by addPhotoPath and by delete, so it must be a
	 * mutable List. A fixed-size list throws UnsupportedOperationException.
	 */
	private Activity mActivity;
	/**
	 * Overwritten on every bind, so it only holds the URI of the row bound last.
	 */
	private Uri photoUri;

	/**
	 * Inner Class that represents an uploaded image in the list
	 *
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnailImageView;
		ImageButton deleteButton;

		MyViewHolder(View view) {
			super(view);
			thumbnailImageView = view.findViewById(R.id.image_upload);
			deleteButton = view.findViewById(R.id.delete);
		}
	}

	/**
	 * Custom constructor
	 *
	 * @param filepaths		Paths of the image files to show
	 * @param mActivity		Activity hosting the list
	 */
	public UploadRVAdapter(List<String> filepaths, Activity mActivity) {
		this.filepaths = filepaths;
		this.mActivity = mActivity;
	}

	public void updatePaths(List<String> paths) {
		this.filepaths = paths;
		notifyDataSetChanged();
	}

	public void addPhotoPath(String photoPath) {
		Log.i("UploadAdapter", "addPhotoPath() BEFORE ADD filepaths.size: " + this.filepaths.size());

		for (int i = 0; i < this.filepaths.size(); i++) {
			Log.i("UploadAdapter", "addPhotoPath() BEFORE ADD this.filepaths.get(" + i + "): " + this.filepaths.get(i));
		}

		// Add to list
		this.filepaths.add(photoPath);

		Log.i("UploadAdapter", "addPhotoPath() AFTER ADD filepaths.size: " + this.filepaths.size());

		for (int i = 0; i < this.filepaths.size(); i++) {
			Log.i("UploadAdapter", "addPhotoPath() AFTER ADD this.filepaths.get(" + i + "): " + this.filepaths.get(i));
		}

		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.image_upload, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
		Log.i("UploadAdapter", "onBindViewHolder() CALLED position: " + position);

		// A recycled holder still shows its previous image until Glide finishes. Clearing it first
		// stops the wrong picture from flashing.
		holder.thumbnailImageView.setImageDrawable(null);   //  clear old image

		final String filepath = filepaths.get(position);
		Log.i("UploadAdapter", "onBindViewHolder() CALLED filepath: " + filepath);

		// *********************************
		// PRINT THE IMAGE
		// *********************************
		photoUri = Uri.fromFile(new File(filepath));

		Glide.with(mActivity).load(photoUri).apply(new RequestOptions().fitCenter()).into(holder.thumbnailImageView);

		// *********************************
		// END PRINT THE IMAGE
		// *********************************

		//  OnClick
		holder.thumbnailImageView.setOnClickListener(view -> {
			Log.i("UploadAdapter", "onBindViewHolder() imageView onClick() position: " + position);

			//  Show enlarged image
			showImage(position);
		});

		//  Set on click listener for additional buttons
		holder.deleteButton.setOnClickListener(view -> {
			Log.i("UploadAdapter", "onBindViewHolder() delete onClick() image position: " + position);

			// Here the positive button is labelled NO and the negative button YES. Only YES
			// removes the entry.
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
			dlgAlert.setTitle("Do you want to delete this image?");

			dlgAlert.setPositiveButton("NO", (dialogInterface, i) -> dialogInterface.dismiss());

			// position was captured at bind time. The full notifyDataSetChanged rebinds every row,
			// so the listeners get the shifted positions after a removal.
			dlgAlert.setNegativeButton("YES", (dialogInterface, i) -> {
				//  Remove the image from the list
				filepaths.remove(position);
				//  Update the data set to refresh the list
				notifyDataSetChanged();
			});

			dlgAlert.show();
		});
	}

	@Override
	public int getItemCount() {
		return filepaths.size();
	}

	private void showImage(int position) {
		Log.i("UploadAdapter", "showImage() position: " + position);

		final String photoPath = filepaths.get(position);

		//  Launch activity
		Intent showPhotoIntent = new Intent(mActivity, FullscreenImgActivity.class);
		// FullscreenImgActivity reads the path back under the key "photoPath".
		showPhotoIntent.putExtra("photoPath", photoPath);
		mActivity.startActivity(showPhotoIntent);
	}

	/**
	 * Load a smaller resized image to the view
	 *
	 * @param imagePath			Absolute path of image file to resize
	 * @param maxImageWidth		Largest possible width (helps with memory)
	 * @param maxImageHeight	Largest possible height (helps with memory)
	 *
	 * @return	Bitmap			Resized image
	 */
	private Bitmap resizeImage(String imagePath, int maxImageWidth, int maxImageHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(imagePath, options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// Calculate inSampleSize
		int scaleFactor = Math.min(imageWidth / maxImageWidth, imageHeight / maxImageHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Example: a 4000x3000 image with a 1000x1000 limit gives min(4, 3) = 3. The decoder
		// rounds the sample size down to a power of two, so the result is 2000x1500.
		options.inSampleSize = scaleFactor;

		// This option allows android to claim the bitmap memory if it runs low on memory
		options.inPurgeable = true;

		return BitmapFactory.decodeFile(imagePath, options);
	}

}
