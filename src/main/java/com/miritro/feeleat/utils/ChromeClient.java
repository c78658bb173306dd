/*
 * Handles JavaScript alerts and file inputs for a WebView hosted by an Activity. Alerts become a
 * native dialog that can only be closed with OK. A file input opens a chooser that combines image
 * pickers with a camera capture written to a cache file exposed through a FileProvider. The
 * pending WebView callback waits in mUploadMessage until the Activity forwards the result, and the
 * Activity must route both onActivityResult and onRequestPermissionResult to this object.
 */
package com.miritro.feeleat.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ChromeClient extends WebChromeClient {
    private final int FILECHOOSER_RESULTCODE;
    private final String FILE_CHOOSER_TAG;
    private final Activity activity;
    /**
     * Holds the callback of the file request in progress. It is answered and cleared in
     * onActivityResult, or answered with null when a newer request replaces it.
     */
    private ValueCallback mUploadMessage;
    /**
     * Set to the capture file's path once that file exists; onActivityResult only checks whether
     * it is null.
     */
    private String mCameraPhotoPath;
    /**
     * Becomes true after the first permission reply, so the permission request is made at most
     * once per instance.
     */
    private boolean alreadyAsked;
    /**
     * The content URI of the capture file, handed to the page when the camera returns no data.
     */
    private Uri mCapturedUri;

    /**
     * Returning true tells WebView the app shows the alert itself. The page waits until
     * result.confirm() runs, and the non-cancelable dialog makes OK the only way to reach it.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                })
                .create()
                .show();
        return true;
    }

    /**
     * These overloads take the same path as onShowFileChooser, and accept and capture are ignored,
     * so every input gets the image chooser.
     */
    public final void openFileChooser(ValueCallback uploadMsg, String accept) {
        this.invokeChooser(uploadMsg);
    }

    public final void openFileChooser(ValueCallback uploadMsg, String accept, String capture) {
        this.invokeChooser(uploadMsg);
    }

    protected final void openFileChooser(ValueCallback uploadMsg) {
        this.invokeChooser(uploadMsg);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        // A file callback left unanswered is given null before it is replaced, so the earlier
        // request is closed out.
        if (this.mUploadMessage != null) {
            this.mUploadMessage.onReceiveValue(null);
        }

        this.mUploadMessage = filePathCallback;
        this.invokeChooser(filePathCallback);
        return true;
    }

    private void invokeChooser(ValueCallback uploadMsg) {
        this.mUploadMessage = uploadMsg;
        // Without camera permission, the first call only requests it and returns.
        // onRequestPermissionResult then calls back in with the stored callback, and from then on
        // the chooser opens whether or not access was granted.
        if (!this.alreadyAsked && ContextCompat.checkSelfPermission(this.activity, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA}, DataManager.CAMERA_PERMISSION_REQUEST);
        } else {
            File photoFile = null;
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                try {
                    // If the file cannot be created, the camera option is dropped below and only
                    // the pickers remain.
                    photoFile = this.createImageFile();
                    captureIntent.putExtra("PhotoPath", this.mCameraPhotoPath);
                } catch (IOException e) {
                    Log.e("ContentValues", "Unable to create Image File", e);
                }

                if (photoFile != null) {
                    this.mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // The authority must match a provider declared in the manifest whose paths
                    // cover the cache directory, or getUriForFile throws.
                    this.mCapturedUri = FileProvider.getUriForFile(this.activity, "com.miritro.feeleat.provider", photoFile);
                    // With EXTRA_OUTPUT the camera writes the full image into that file instead of
                    // returning it in the result intent.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.mCapturedUri);
                } else {
                    captureIntent = null;
                }
            }

            Intent customIntent = new Intent(Intent.ACTION_GET_CONTENT);
            customIntent.addCategory(Intent.CATEGORY_OPENABLE);
            customIntent.setType("image/*");
            Intent[] intentArray = new Intent[0];
            if (captureIntent != null) {
                intentArray = new Intent[]{captureIntent};
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, customIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // Lists the camera intent alongside the apps that answer GET_CONTENT for images.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            this.activity.startActivityForResult(chooserIntent, this.FILECHOOSER_RESULTCODE);
        }

    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.FILECHOOSER_RESULTCODE) {
            // Before Lollipop the callback is never answered; it is only cleared below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                Uri data = intent != null ? intent.getData() : null;
                // A camera capture returns no data, or no intent at all; point the result at the
                // captured file instead
                if (data == null && this.mCameraPhotoPath != null) {
                    if (intent == null) {
                        intent = new Intent();
                    }
                    intent.setData(this.mCapturedUri);
                    Log.d("this.mCameraPhotoPath", "test data " + this.mCameraPhotoPath.isEmpty());
                }

                if (this.mUploadMessage != null) {
                    // parseResult gives null for a cancelled result, which tells the page that
                    // nothing was chosen.
                    results = FileChooserParams.parseResult(resultCode, intent);
                    this.mUploadMessage.onReceiveValue(results);
                }
            }

            // Cleared so that a later onShowFileChooser does not answer this finished callback a
            // second time.
            this.mUploadMessage = null;
        }

    }

    private File createImageFile() throws IOException {
        // File.createTempFile inserts a random number between prefix and suffix, giving names like
        // "JPEG_<yyyyMMdd_HHmmss>_<number>.jpg" that do not clash within the same second.
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + '_';
        File storageDir = this.activity.getCacheDir();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public final void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not checked: the chooser reopens whether or not access was granted.
        if (DataManager.CAMERA_PERMISSION_REQUEST == requestCode) {
            // Set before reopening, so invokeChooser skips the permission branch instead of asking
            // again in a loop.
            this.alreadyAsked = true;
            if (this.mUploadMessage != null) {
                this.invokeChooser(this.mUploadMessage);
            }
        }
    }


    public ChromeClient(Activity activity) {
        this.activity = activity;
        // Request code 1 identifies the chooser's result in onActivityResult, so the Activity must
        // pass that code through unchanged.
        this.FILECHOOSER_RESULTCODE = 1;
        this.FILE_CHOOSER_TAG = "Select Photo";
    }
}
