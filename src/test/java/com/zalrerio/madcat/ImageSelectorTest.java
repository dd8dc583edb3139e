/*
 * Fills a DeviceMediaStore with three photos written into the app's cache folder, then opens the
 * selector with a maximum, an initial selection and an optional camera item passed as extras.
 * Labels are read from the folder and image lists after the main looper is idled, taps go to
 * adapter positions, and the result is read from the activity shadow. One test walks folders to
 * reach the maximum and checks that a further pick is refused; the other takes a photo through the
 * camera intent and expects it after the initial one.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrerio.madcat.ui.activities.ImagesSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The selector shows the device's images by folder, picks up to its maximum and returns
 * the paths, the camera's photo included.
 */
public class ImageSelectorTest extends AppTestCase {

    /**
     * Paths in insertion order, so photos.get(0) is one.jpg and photos.get(2) is three.jpg.
     */
    private final List<String> photos = new ArrayList<>();

    private void deviceHasPhotos() throws Exception {
        DeviceMediaStore media = DeviceMediaStore.install();
        for (String path : new String[]{"DCIM/one.jpg", "DCIM/two.jpg", "Download/three.jpg"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
            file.getParentFile().mkdirs();
            // writePhoto fills the file before its row is added.
            UploadTest.writePhoto(new FileOutputStream(file));
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // DATE_ADDED takes the running count 0, 1, 2, so later files count as newer.
            row.put(MediaStore.Images.Media.DATE_ADDED, photos.size());
            media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            photos.add(file.getPath());
        }
    }

    private static ImagesSelectorActivity open(int max, ArrayList<String> initial, boolean camera) {
        // Maximum, initial paths and camera flag reach the selector under these extra keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesSelectorActivity.class)
                .putExtra("selector_max_image_number", max)
                .putStringArrayListExtra("selector_initial_selected_list", initial)
                .putExtra("selector_show_camera", camera);
        return start(ImagesSelectorActivity.class, intent);
    }

    private static List<String> labels(RecyclerView list) {
        // Idling the main looper first lets pending adapter and layout work run, so the children
        // reflect the latest taps; only attached children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.rvTextView1)).getText().toString());
        }
        return labels;
    }

    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is looked up after idling, so the position counts in the current list.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void picksByFolderUpToTheMaximumFromTheInitialSelection() throws Exception {
        deviceHasPhotos();
        ImagesSelectorActivity selector = open(2, new ArrayList<>(Arrays.asList(photos.get(0))), false);
        RecyclerView folders = selector.findViewById(R.id.folders);
        RecyclerView images = selector.findViewById(R.id.recycler);
        // Download comes before DCIM because its only photo, three.jpg, is the newest; images are
        // newest first and the initial one.jpg carries the check mark.
        assertEquals(Arrays.asList("All (3)", "Download (1)", "DCIM (2)"), labels(folders));
        assertEquals(Arrays.asList("three.jpg", "two.jpg", "\u2713 one.jpg"), labels(images));

        // Folder 2 is DCIM; tapping two.jpg there makes two picks, the maximum.
        tap(folders, 2);
        assertEquals(Arrays.asList("two.jpg", "\u2713 one.jpg"), labels(images));
        tap(images, 0);
        tap(folders, 1);
        // In Download, the tap on three.jpg is refused with the toast and leaves it unmarked.
        tap(images, 0);
        assertEquals(Arrays.asList("three.jpg"), labels(images));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You may upload up to 5"));

        selector.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The result lists the picks with the initial path first.
        assertEquals(Arrays.asList(photos.get(0), photos.get(1)),
                shadowOf(selector).getResultIntent().getStringArrayListExtra("selector_results"));
    }

    @Test
    public void cameraItemReturnsItsPhotoToo() throws Exception {
        deviceHasPhotos();
        ImagesSelectorActivity selector = open(5, new ArrayList<>(Arrays.asList(photos.get(2))), true);
        RecyclerView images = selector.findViewById(R.id.recycler);
        // With the camera on, the first image item is the camera entry.
        assertEquals("Camera", labels(images).get(0));

        tap(images, 0);
        Intent camera = shadowOf(selector).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is written under the pictures folder at the name the capture URI ends with,
        // before the OK result is delivered with no data.
        File shot = new File(selector.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        UploadTest.writePhoto(new FileOutputStream(shot));
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);

        assertTrue(selector.isFinishing());
        // The selector finishes at once with the initial path followed by the shot.
        assertEquals(Arrays.asList(photos.get(2), shot.getPath()),
                shadowOf(selector).getResultIntent().getStringArrayListExtra("selector_results"));
    }
}
