/*
 * Tests UploadInvoiceActivity with native graphics, so the photos really decode. Photos arrive
 * from the image selector, the camera and the system picker, show as thumbnails, can be deleted or
 * opened full screen, and are uploaded with an invoice number and a date. Each photo is a small
 * JPEG written to the cache directory. DeviceMediaStore.install gives a media store whose rows the
 * test can read and insert into. After a successful upload the receipt must appear in the receipt
 * list. Other tests cover rotation while picking the date, the validation errors and
 * FullscreenImgActivity.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrerio.madcat.ui.activities.FullscreenImgActivity;
import com.zalrerio.madcat.ui.activities.ImagesSelectorActivity;
import com.zalrerio.madcat.ui.activities.ReceiptActivity;
import com.zalrerio.madcat.ui.activities.UploadInvoiceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Photos from the selector and the camera, the upload, and the full-screen photo.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTestCase {

    /** A small JPEG, as the camera or the gallery would leave it. */
    static void writePhoto(OutputStream out) throws IOException {
        // A 30 by 40 red image saved at JPEG quality 90 is enough to decode and show as a
        // thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed here, so each caller hands over a new stream.
        out.close();
    }

    static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePhoto(new FileOutputStream(file));
        // The selector result and the full-screen intent both carry this plain file path, not a
        // URI.
        return file.getPath();
    }

    private static RecyclerView thumbnails(UploadInvoiceActivity upload) {
        RecyclerView recycler = upload.findViewById(R.id.recycler);
        // Idling lets the RecyclerView lay out pending adapter changes before counts are read or
        // view holders are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    @Test
    public void photosFromSelectorAndCameraAreUploadedAndListedAsPending() throws Exception {
        DeviceMediaStore media = DeviceMediaStore.install();
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        UploadInvoiceActivity upload = start(UploadInvoiceActivity.class);

        upload.findViewById(R.id.galleryButton).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImagesSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The selector is asked for at most five images.
        assertEquals(5, pick.getIntExtra("selector_max_image_number", 0));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo("a.jpg"), photo("b.jpg")));
        // The selector returns its picks as a list of file paths under selector_results.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));

        upload.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo to the file behind the FileProvider's URI.
        File shot = new File(upload.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The file already exists before the camera runs, because the activity creates it up
        // front. The camera only writes the contents.
        assertTrue(shot.exists());
        writePhoto(new FileOutputStream(shot));
        // The result intent is null here, so the activity has to rely on the file it created for
        // the camera.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        // Two picked photos plus the camera shot give three thumbnails.
        assertEquals(3, thumbnails(upload).getAdapter().getItemCount());
        // The shot is registered in the media store under its file path.
        assertEquals(shot.getPath(), media.rows.get(0).getAsString(MediaStore.Images.Media.DATA));

        thumbnails(upload).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        // The negative button confirms the deletion, taking the count from three to two.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, thumbnails(upload).getAdapter().getItemCount());

        thumbnails(upload).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_upload).performClick();
        Intent full = shadowOf(upload).getNextStartedActivity();
        assertEquals(FullscreenImgActivity.class.getName(), full.getComponent().getClassName());
        // Deleting position 1 leaves the first picked photo in first place, and its path is passed
        // on as photoPath.
        assertEquals(picked.get(0), full.getStringExtra("photoPath"));

        // A unique invoice number lets the later receipt-list check find this upload among
        // receipts kept from earlier tests.
        String invoice = "INV-" + System.nanoTime();
        type(upload.findViewById(R.id.no), invoice);
        // The date is typed as day-month-year without padding, and the backend parses it strictly
        // as d-M-uuuu.
        type(upload.findViewById(R.id.day), "7-3-2026");
        upload.findViewById(R.id.buttonUpload).performClick();
        waitFor(() -> !dialogMessage().isEmpty());
        assertEquals("Image Uploaded Successfully", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ReceiptActivity.class.getName(), nextStarted(upload));
        assertTrue(upload.isFinishing());

        ReceiptActivity receipts = start(ReceiptActivity.class);
        // The date typed as 7-3-2026 is listed as 07-03-2026, so it is shown padded, still as
        // day-month-year.
        waitFor(() -> String.join("\n", ReceiptsTest.rows(receipts)).contains("Invoice No: " + invoice + ", Invoice Date: 07-03-2026"));
    }

    @Test
    public void systemPickerPhotoIsListedAndThePickedDateSurvivesRotation() throws Exception {
        DeviceMediaStore media = DeviceMediaStore.install();
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        ActivityController<UploadInvoiceActivity> controller = Robolectric.buildActivity(UploadInvoiceActivity.class).setup();
        UploadInvoiceActivity upload = controller.get();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 5 together with a granted read permission makes the activity open the
        // system picker.
        upload.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo("picked.jpg"));
        // The picked image is handed over as a media-store content URI rather than a path, and it
        // still yields one thumbnail.
        Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, thumbnails(upload).getAdapter().getItemCount());

        upload.findViewById(R.id.calendar).performClick();
        // Recreating the activity with the date dialog open checks that the fragment tagged Theme
        // 1 is restored and writes into the new activity's day field.
        controller.recreate();
        UploadInvoiceActivity.DatePickerDialogTheme1 picker = (UploadInvoiceActivity.DatePickerDialogTheme1)
                controller.get().getFragmentManager().findFragmentByTag("Theme 1");
        // Months are zero-based here, so month 2, day 7 of 2026 becomes "7-3-2026".
        picker.onDateSet(null, 2026, 2, 7);
        assertEquals("7-3-2026", ((EditText) controller.get().findViewById(R.id.day)).getText().toString());
    }

    @Test
    public void emptyInvoiceNumberOrNoPhotoStops() throws Exception {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
        UploadInvoiceActivity upload = start(UploadInvoiceActivity.class);
        upload.findViewById(R.id.buttonUpload).performClick();
        // Without an invoice number, the upload stops at a field error before photos are looked
        // at.
        assertEquals("Invoice number is compulsory!", ((EditText) upload.findViewById(R.id.no)).getError().toString());

        type(upload.findViewById(R.id.no), "INV-9");
        upload.findViewById(R.id.buttonUpload).performClick();
        // With a number but no photo, the error moves to the scan view and no dialog opens.
        assertNotNull(((TextView) upload.findViewById(R.id.scan)).getError());
        assertEquals(null, dialogMessage());
    }

    @Test
    public void fullScreenShowsThePhotoAtItsPath() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImgActivity.class)
                .putExtra("photoPath", photo("full.jpg"));
        FullscreenImgActivity activity = start(FullscreenImgActivity.class, intent);
        ImageView photo = activity.findViewById(R.id.fullscreen_content);
        // The image is set after the activity starts, so the test waits for a drawable instead of
        // checking at once.
        waitFor(() -> photo.getDrawable() != null);
    }
}
