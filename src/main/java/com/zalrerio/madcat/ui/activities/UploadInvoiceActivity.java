/*
 * Collects up to five receipt photos, from the camera or from an image selector, shows them in a
 * horizontal list and posts them as one multipart request with an invoice number and an optional
 * receipt date. The file paths live in mResults, which the adapter displays. Camera and
 * system-picker results append to that list, while the selector's result replaces it. Results from
 * permission requests and launched activities come back through onRequestPermissionsResult and
 * onActivityResult, told apart by request code. At upload, each path is decoded at half the screen
 * size, re-encoded as JPEG and sent as upfile[i]. The static no and dayForm carry the form values
 * to the nested date picker and to the request's parameter callback.
 */
package com.zalrerio.madcat.ui.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.zalrerio.madcat.R;
import com.zalrerio.madcat.model.Img;
import com.zalrerio.madcat.model.User;
import com.zalrerio.madcat.ui.adapters.UploadRVAdapter;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SelectorSettings;
import com.zalrerio.madcat.util.SharedPrefManager;
import com.zalrerio.madcat.util.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen content is added into the inherited contentFrame, and the upload address is built from
 * the inherited serverURL, so both must be ready before onCreate's body runs.
 */
public class UploadInvoiceActivity extends BaseActivity {

    private NavigationView navigationView;
    /**
     * Also tested as a request code in onActivityResult, where that branch expects a bitmap in the
     * result's "data" extra instead of a file.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 1;
    private UploadRVAdapter adapter;

    /**
     * Shared by the storage-read permission request and by both gallery launches, so
     * onActivityResult handles the selector's result and the system picker's result in one branch.
     */
    final int REQUEST_CODE = 5;
    final int REQUEST_IMAGE_CAPTURE = 6;
    /**
     * The camera button refuses only when exactly this many paths are held. The gallery passes
     * maxImg - listImg.size(); listImg gets no items in this class, so the selector is offered 5 -
     * 0 = 5.
     */
    final int maxImg = 5;
    private List<Img> listImg;
    private Img img;
    Bitmap imageBitmap;

    private EditText invoice;
    private EditText date;
    private ImageButton gallery;
    private ImageButton cameraButton;
    private TextView invoiceNo;
    private TextView invoiceDate;
    private TextView blur;
    private TextView scan;
    private ProgressBar spinner;
    private Button upload;
    private ImageView calendar;
    /**
     * Read when the activity object is constructed, before onCreate; its token becomes the
     * access-token query value of the upload URL.
     */
    private User user = SharedPrefManager.getInstance(this).getUser();
    /**
     * Ordered absolute file paths of the chosen images. The adapter holds this same list object
     * until onActivityResult swaps it, and position i becomes part name upfile[i].
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Written by createImageFile just before the camera is launched, and read when the capture
     * result returns, so one capture must finish before the next starts.
     */
    private String mCurrentPhotoPath;
    private RecyclerView recycler;
    /**
     * Static so the static nested date picker can write dayForm. The upload click writes no, and
     * getParams reads it later when the request is built.
     */
    private static String dayForm, no;
    private View contentView;
    private RelativeLayout progressBarView;

    public UploadInvoiceActivity() {
        listImg = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and inserted at index 0 of contentFrame, so any views the base
        // layout already holds there stay above it.
        contentView = inflater.inflate(R.layout.activity_upload, null, false);
        contentFrame.addView(contentView, 0);

        // Looked up on the whole activity, not on contentView like the other views, so the overlay
        // can live outside the inflated layout.
        progressBarView = findViewById(R.id.progressBarView);

        gallery = contentView.findViewById(R.id.galleryButton);
        cameraButton = contentView.findViewById(R.id.cameraButton);
        invoice = contentView.findViewById(R.id.no);
        date = contentView.findViewById(R.id.day);
        calendar = contentView.findViewById(R.id.calendar);
        recycler = contentView.findViewById(R.id.recycler);
        upload = contentView.findViewById(R.id.buttonUpload);
        invoiceNo = contentView.findViewById(R.id.invoiceNo);
        invoiceDate = contentView.findViewById(R.id.invoiceDate);
        scan = contentView.findViewById(R.id.scan);
        blur = contentView.findViewById(R.id.blur);

        // Hidden until uploadImage shows it. Every response and error path hides it again.
        progressBarView.setVisibility(View.GONE);

        listImg = new ArrayList<>();

        // Overwrites a static selector flag from the launching intent. If the extra is absent, the
        // flag's current value is the default, so the setting is kept.
        SelectorSettings.isShowCamera = getIntent().getBooleanExtra(SelectorSettings.SELECTOR_SHOW_CAMERA, SelectorSettings.isShowCamera);

        final String lang = SharedPrefManager.getInstance(this).getUser().getLang();
        // Labels come from MultiText by key, not from Android string resources.
        invoiceNo.setText(MultiText.getString(this,"invoice_no_compulsory_"));
        invoiceDate.setText(MultiText.getString(this,"invoice_date_optional_"));
        scan.setText(MultiText.getString(this,"scan_your_receipts_"));
        blur.setText(MultiText.getString(this,"upload_up_to_5_"));
        upload.setText(MultiText.getString(this,"upload_"));


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Both permissions go in one request with
            // MY_PERMISSIONS_REQUEST_CAMERA_CODE, so the result lands in that branch of
            // onRequestPermissionsResult. The read request below is reached only when both are
            // already granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA_CODE);

        }else{

            // Asked only when read access is missing and the system says a rationale should be
            // shown. If granted, the REQUEST_CODE branch of onRequestPermissionsResult opens the
            // system picker.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            }

        }

        // Must run after recycler is found and before any click handler or result callback touches
        // adapter.
        setupRecyclerView();

        // The picker is handed the date field directly; onDateSet writes the chosen day there as
        // day-month-year text.
        calendar.setOnClickListener((v) -> {
            DatePickerDialogTheme1 datePicker = new DatePickerDialogTheme1();
            datePicker.setDateET(date);
            datePicker.show(getFragmentManager(), "Theme 1");
        });

        cameraButton.setOnClickListener((v) ->{
            // With 5 paths held, a dialog is shown instead of the camera. With 4, the camera opens
            // and a good capture brings the count to 5.
            if(mResults.size() == maxImg){
                AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle("");
                builder.setMessage(MultiText.getString(this,"you_may_upload_up_to_5_receipt_photos_photos_must_be_in_portrait_mode_and_must_not_be_blurry_"));
                builder.setNegativeButton(MultiText.getString(this,"button_close_"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
                builder.show();
            }else {

                // Because EXTRA_OUTPUT is set, the camera writes the full-size photo into the
                // file, and the REQUEST_IMAGE_CAPTURE branch takes the path from
                // mCurrentPhotoPath, not from the returned intent.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Create the File where the photo should go
                File photoFile = null;
                // If the file can't be created, photoFile stays null and the camera is not
                // launched, with no message to the user.
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // FileProvider turns the app-private file into a content uri that the camera
                    // app may write to; the authority string must match the provider declared for
                    // the app.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.zalrerio.madcat.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }

            }


        });

        gallery.setOnClickListener((v) -> {
                // The selector gets the current paths as its initial selection, so the list it
                // returns is the whole new selection and replaces mResults.
                Intent intent = new Intent(UploadInvoiceActivity.this, ImagesSelectorActivity.class);

                // max number of images to be selected
                intent.putExtra(SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, maxImg - listImg.size());

                intent.putStringArrayListExtra(SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST, mResults);

                startActivityForResult(intent, REQUEST_CODE);
        });

        upload.setOnClickListener((v) -> {
            ProgressDialog loading = new ProgressDialog(this);
            loading.setCancelable(false);

            // Kept in the static field because getParams runs later, when the queued request is
            // built, not in this click handler.
            no = invoice.getText().toString().trim();

            if (TextUtils.isEmpty(no)) {
                invoice.setError("Invoice number is compulsory!");
                invoice.requestFocus();
                return;
            }

            // An empty error text still shows the error marker on the label. Focus moves to the
            // gallery button to point at the missing images.
            if (mResults.isEmpty()) {
                scan.setError("");
                gallery.requestFocus();
                return;
            }

            if (mResults.size() != 0) {
                if (!TextUtils.isEmpty(no)) {
                    uploadImage();
                }
            }

        });

    }

    /**
     * Horizontal row of thumbnails built on mResults. The adapter is created once here, and later
     * changes reach it by notify or updatePaths.
     */
    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(mLayoutManager);

        Log.i("Upload", "onCreate() mResults size: " + mResults.size());

        // Because the adapter shares the list object, an in-place add plus notifyDataSetChanged is
        // enough. A replaced list has to be passed in again.
        adapter = new UploadRVAdapter(mResults,this);
        recycler.setAdapter(adapter);

        Log.i("Upload","onCreate() adapter item count: " + adapter.getItemCount());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first requested permission decides the outcome. That is WRITE_EXTERNAL_STORAGE
        // for request 1 and READ_EXTERNAL_STORAGE for REQUEST_CODE.
        // An interrupted request delivers empty arrays and counts as denied.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // Read access was granted after the rationale path in onCreate, so the system picker
            // opens under REQUEST_CODE. Its result has a data uri and no selector extra.
            if (requestCode == REQUEST_CODE) {


                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE);

            }else if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA_CODE){
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            }



            // Shown for any granted request code, after the branch above.
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK returns change the list. A cancelled camera or picker falls straight
            // through to super.
            if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {

                Log.i("Upload", "onActivityResult() GALLERY BEFORE APPEND mResults.size: " + mResults.size());
                Log.i("Upload","onActivityResult() GALLERY BEFORE ADD adapter item count: " + adapter.getItemCount());

                    // The selector's result replaces mResults outright. The adapter was built on
                    // the old list object, so it must be handed the new one. The camera branches
                    // instead change the shared list in place and only notify.
                    // The system picker, opened after the permission request, gives one image
                    // by its uri instead of the selector's list.
                    if (data.hasExtra(SelectorSettings.SELECTOR_RESULTS)) {
                        mResults = data.getStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS);
                    } else {
                        // The picker returns a content uri; getRealPathFromURI turns it into a
                        // file path so every list entry has the same form.
                        mResults.add(getRealPathFromURI(data.getData()));
                    }

                    adapter.updatePaths(mResults);

                Log.i("Upload", "onActivityResult() GALLERY AFTER ADD TO ADAPTER mResults.size: " + mResults.size());
                Log.i("Upload","onActivityResult() GALLERY AFTER ADD TO ADAPTER adapter item count: " + adapter.getItemCount());

            } else if (requestCode == REQUEST_IMAGE_CAPTURE){

                Log.i("Upload", "onActivityResult() mCurrentPhotoPath: " + mCurrentPhotoPath);
                Log.i("Upload","onActivityResult() BEFORE APPEND mResults.size: " + mResults.size());
                Log.i("Upload","onActivityResult() BEFORE ADD adapter item count: " + adapter.getItemCount());

                // Registers the new photo with MediaStore before its path is added, so other apps
                // can see it; the list keeps the app-private file path itself.
                addPhotoToGallery(mCurrentPhotoPath);
                mResults.add(mCurrentPhotoPath);
                adapter.notifyDataSetChanged();



                Log.i("Upload", "onActivityResult() AFTER ADD TO ADAPTER mResults.size: " + mResults.size());
                Log.i("Upload","onActivityResult() AFTER ADD TO ADAPTER adapter item count: " + adapter.getItemCount());

            }
            else if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA_CODE){
                Log.i("Upload", "onActivityResult() CAMERA");
                    // Expects a small bitmap under the "data" extra. It is saved into MediaStore,
                    // and the path MediaStore gives it is what gets listed.
                    if(data != null && data.getExtras() != null){
                        Log.i("Upload", "onActivityResult() data avail");

                            imageBitmap = (Bitmap) data.getExtras().get("data");

                            // The name follows year-month-day, underscore, hour-minute-second.
                            // insertImage uses it as the image title.
                            SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String imageFileName = "JPEG_" + timeStamp.format(new Date()) + ".jpg";

                            Uri tempUri = getImageUri(getApplicationContext(), imageBitmap, imageFileName);

                            // The content uri from insertImage is resolved through its DATA
                            // column, then made absolute.
                            String s = new File(getRealPathFromURI(tempUri)).getAbsolutePath();
                            mResults.add(s);


                            adapter.notifyDataSetChanged();

                    }
            }

        }
        // Called after handling, for every request code and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * createTempFile inserts generated characters between prefix and suffix, so two photos taken
     * in the same second still get different files. The app's external pictures folder needs no
     * storage permission for the app itself.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();

        Log.i("Upload","createImageFile() mCurrentPhotoPath: " + mCurrentPhotoPath);

        return image;
    }

    /**
     * Adds a MediaStore row that points at the existing file by its DATA path. The file itself is
     * not copied or moved.
     */
    private void addPhotoToGallery(String photoPath) {
        Log.i("Upload", "addPhotoToGallery() photoPath: " + photoPath + ":");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photoPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the DATA column of the first row the uri resolves to, so the uri must point at a
     * MediaStore image row that has that column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        return cursor.getString(column_index);
    }

    /**
     * insertImage compresses the bitmap into MediaStore under the given title, with no
     * description, and returns the new content uri as a string, which is parsed back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage, String timeStamp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage,timeStamp, null);
        return Uri.parse(path);
    }

    /**
     * submit().get() blocks until Glide has decoded the image, so this must not run on the main
     * thread. Quality 100 keeps the JPEG re-encode as close to the bitmap as the format allows.
     */
    public byte[] getFileDataFromDrawable() throws ExecutionException, InterruptedException {

        Bitmap bitmap = Glide.
                with(this).
                asBitmap().
                load(img.getImg()).
                submit().
                get();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Decodes a stored photo at about half the screen size and re-encodes it as JPEG, so uploads
     * are sized by the device's display rather than by the camera. It blocks while Glide works.
     */
    public byte[] getByteArrayFromFilepath(String filepath) throws ExecutionException, InterruptedException {

        Log.i("Upload", "getFileDataFromFilepath: " + filepath);

        // display ( screen width, screen height ) in pixels
        Display d = getWindowManager().getDefaultDisplay();

        int displayWidth = d.getWidth();
        int displayHeight = d.getHeight();


        // On a 1080 by 2160 display this gives a 540 by 1080 target for Glide's override.
        int targetW = displayWidth / 2;
        int targetH = displayHeight / 2;

        Log.i("Upload", "getFileDataFromFilepath: display.getWidth()" + d.getWidth() + ", targetW: " + targetW);

        Bitmap bitmap = Glide.
                with(this).
                asBitmap().
                load(filepath).
                apply(new RequestOptions().override(targetW, targetH)).
                submit().
                get();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
     * sample rate taken from the smaller of the two size ratios. Width and height must be
     * positive, or the division throws.
     */
    private Bitmap resizeImage(String file,int width, int height){
        Bitmap reducedBitmap;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;// read only the image bounds
        BitmapFactory.decodeFile(file, option);// fills in the options without decoding the full image

        int imgWidth = option.outWidth;
        int imgHeight = option.outHeight;

        int samplerate = 1;

        // For a 4000 by 3000 image and a 1000 by 1000 target, min(4, 3) = 3. The decoder rounds
        // inSampleSize down to a power of two, so it uses 2 and gives 2000 by 1500. An image
        // smaller than the target gives 0, which is treated as 1.
        samplerate = Math.min(imgWidth/width,imgHeight/height);
        option.inJustDecodeBounds = false;
        option.inSampleSize = samplerate;
        option.inPurgeable = true;

        reducedBitmap = BitmapFactory.decodeFile(file, option); // this will get reduced bitmap

        return reducedBitmap;
    }

    /**
     * One dialog builder serves every outcome, and its message is set in whichever callback fires.
     * The overlay is shown before the request is queued, and both callbacks hide it.
     */
    private void uploadImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("");

        progressBarView.setVisibility(View.VISIBLE);

        //our custom volley request
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                serverURL + "receipt/upload-receipt?access-token=" + user.getToken(),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        try {
                            // The body is decoded with the platform default charset before JSON
                            // parsing.
                            String resultResponse = new String(response.data);
                            Log.i("CHECK","OtherUserFragment: " + "resultResponse: " + resultResponse );
                            JSONObject result = new JSONObject(resultResponse);
                            progressBarView.setVisibility(View.GONE);

                            // The server's "message" field carries the success flag. optBoolean
                            // gives false for a value that isn't boolean, which leads to the
                            // failure dialog. With no "message" key, neither dialog is shown and
                            // only the overlay disappears.
                            if (result.has("message")) {
                                Boolean status = result.optBoolean("message");

                                Log.i("JSON", resultResponse);

                                //if there is a success
                                if (status) {

                                    // Built only for the log line; nothing on screen uses it.
                                    String imageLocation = result.optString("url") + result.optString("path");

                                    Log.i("CHECK", "OtherUserFragment: " + "imagelocation: " + imageLocation);
                                    builder.setMessage("Image Uploaded Successfully");
                                    builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();


                                            // Closing the success dialog opens the receipt list
                                            // and finishes this screen, so Back does not return to
                                            // the filled form.
                                            Intent intent = new Intent(UploadInvoiceActivity.this, ReceiptActivity.class);
                                                 startActivity(intent);
                                                 finish();
                                        }});
                                    builder.show();
                                } else {
                                    //if no success
                                    Log.i("VOLLEY", "error " + resultResponse);
                                    builder.setMessage("Failed to upload receipt. Error: " + resultResponse);
                                    builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }});
                                    builder.show();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON. The exception text goes
                            // into the dialog.
                            progressBarView.setVisibility(View.GONE);
                            Log.i("Error", e.getMessage());
                            e.printStackTrace();
                            builder.setMessage("Failed to upload receipt. Error: " + e.getMessage());
                            builder.setNegativeButton("CLOSE", (dialog, which) -> dialog.dismiss());
                            builder.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBarView.setVisibility(View.GONE);

                        // Errors with a message show that message. Errors without one, and a null
                        // error, get the generic connection text.
                        if(error != null && error.getMessage() != null){
                            Log.i("Error", error.getMessage());
                            builder.setMessage("Failed to upload receipt. Error: " + error.getMessage());
                        } else if(error != null){
                            Log.i("Error", "onErrorResponse() " + error.toString());
                            error.printStackTrace();
                            builder.setMessage("Failed to upload receipt. There is a problem connecting to the server. Please try again later");
                        } else{
                            Log.i("Error", "onErrorResponse() UNKNOWN ERROR");
                            builder.setMessage("Failed to upload receipt. There is a problem connecting to the server. Please try again later");
                        }

                        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});
                        builder.show();
                    }
                }) {

            /*
             * Text parameters sent with the images:
             * the invoice number and, if set, the receipt date
             * */
            @Override
            protected Map<String, String> getParams() {
                // Reads the date field when the request is built, not when Upload was clicked.
                // date_of_receipt is sent only when that text is non-empty; invoice_no is sent in
                // both cases.
                Map<String, String> params = new HashMap<>();

                dayForm = date.getText().toString().trim();

                if(dayForm.isEmpty()){
                    params.put("invoice_no",no);
                } else{
                    params.put("invoice_no", no);
                    params.put("date_of_receipt", dayForm);
                }

                Log.i("Upload", "uploadImage() params: " + params.toString());

                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                // Each readable path becomes part upfile[i], named image.jpg. A path that yields
                // no bytes is skipped, so the indices can have gaps. A decode failure or interrupt
                // ends the loop, and the parts gathered so far are returned.
                Map<String, DataPart> params = new HashMap<>();

                byte[] byteData = new byte[0];

                    try {
                        int size = mResults.size();

                        for(int i = 0; i < size; i++) {

                            String filepath = mResults.get(i);
                            Log.i("Upload", "uploadImage() filepath at " + i + ": " + filepath );

                            byteData = getByteArrayFromFilepath(filepath);

                            if (byteData != null && byteData.length > 0) {
                                Log.i("Upload", "uploadImage() byte_array at " + i + " NOT NULL");

                                params.put("upfile[" + i + "]", new DataPart("image.jpg", byteData, "image/jpeg"));

                                Log.i("Upload", "uploadImage() byte_array at "+ i + " NOT NULL");
                            }
                        }


                        Log.i("Upload", "uploadImage() params AFTER ADD IMAGE: " + params.toString() );
                        Log.i("Upload",String.valueOf(params));


                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                return params;
            }
        };

        //adding the request to volley
        AppSingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);

    }


    /**
     * Static nested, so it holds no implicit reference to the activity. The target field is
     * passed in through setDateET before show.
     */
    public static class DatePickerDialogTheme1 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The field that onDateSet writes. It is null when the fragment is created again by the
         * system, and getDateET fills it then.
         */
        EditText dateET;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Earliest selectable date: first day of the month five months ago
            Calendar minCal = Calendar.getInstance();
            // Calendar.add moves the month back five and rolls the year back when needed. Setting
            // DATE to 1 then gives the first day of that month; in the third month of a year, that
            // is the first day of the tenth month of the year before.
            minCal.add(Calendar.MONTH, -5);
            minCal.set(Calendar.DATE, 1);

            // Set to the current moment, so no future date can be picked.
            Calendar maxCal = Calendar.getInstance();


            // Create a new instance of DatePickerDialog and return it

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);

            dialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user;

            String str = day + "-" + (month + 1) + "-" + year;
            // getParams reads the field again at upload time, so the text set on the next line is
            // what gets sent.
            dayForm = str;
            getDateET().setText(str);


        }


        public EditText getDateET() {
            // Recreated with its activity, e.g. on rotation, the picker has no field given, so it
            // takes the date field of its new activity.
            if (dateET == null) {
                dateET = getActivity().findViewById(R.id.day);
            }
            return dateET;
        }


        /**
         * Must be called before show; the activity passes its date field here.
         */
        public void setDateET(EditText dateET) {
            this.dateET = dateET;
        }

    }

}
