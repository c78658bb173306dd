/*
 * Full-screen camera screen that takes snapshots, shows the latest one in a preview and appends
 * each one, Base64-encoded, to the shared image list held by DataManager's singleton. Two layouts
 * swap visibility: the camera layout for shooting and the validation layout for review. Save
 * starts ImageUploadService when the list has items and, two seconds later, finishes with
 * RESULT_OK. The back arrow, system Back and the dialog's yes button each clear the list. Because
 * the list lives in a singleton, it outlives this activity unless one of those paths clears it.
 */
package com.miritro.feeleat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.miritro.feeleat.service.ImageUploadService;
import com.miritro.feeleat.utils.DataManager;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Mode;

public class TakePhotoValidation extends AppCompatActivity   {

    /**
     * Bound to this activity's lifecycle in initUI, so the camera library opens and closes the
     * camera along with the activity.
     */
    private CameraView camera;
    private static final CameraLogger LOG = CameraLogger.create("feel app");

    private ImageView mCaptureImg, mBackImg, mBack_cro, mPreview;
    private LinearLayout mAddLayout, mCancelLaylout, mValidLayout, mCamLayout;
    private TextView mCloseButton;
    /**
     * Raw bytes of the most recent capture, replaced by each new picture.
     */
    byte[] data;
    /**
     * Base64 of data with DEFAULT flags, which insert line breaks; this is the string appended to
     * the shared list.
     */
    String mEncodedImage;

    /**
     * Configured in onCreate as a cancellable indeterminate spinner with half-strength background
     * dimming; create() only builds it and does not show it.
     */
    public KProgressHUD progDailog;

    /**
     * Must run after setContentView, since each lookup searches the inflated layout; onCreate
     * calls it before any listener is attached.
     */
    void initUI() {
        camera = findViewById(R.id.camera);
        camera.setLifecycleOwner(this);
        mPreview = findViewById(R.id.scan_img);
        mCaptureImg = findViewById(R.id.capture_img);
        mBack_cro = findViewById(R.id.back_cro);
        mCancelLaylout = findViewById(R.id.cancel_layout);
        mAddLayout = findViewById(R.id.save_layout);
        mValidLayout = findViewById(R.id.layout_valid);
        mCamLayout = findViewById(R.id.layout_cam);
        mCloseButton = findViewById(R.id.close_text_cam);
        mBackImg = findViewById(R.id.back_arrow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hides the status bar so the camera preview fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_photo_validation);
        Intent intent = getIntent();
        String mStr_type = intent.getStringExtra("requestCode");
        progDailog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // initUI comes before the listener setup below, because every listener dereferences views
        // it finds.
        initUI();
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the old contents, as Back does
                DataManager.getInstance().getmImageList().clear();
                // The list is cleared before finish(), so leaving by the arrow discards every
                // capture.
                finish();

            }
        });

        // Turns off shutter sounds; the view can take focus but not in touch mode.
        camera.setPlaySounds(false);
        camera.setFocusable(true);
        camera.setFocusableInTouchMode(false);


        // The screen starts in shooting mode, with the camera layout visible and the validation
        // layout gone.
        mCamLayout.setVisibility(View.VISIBLE);
        mValidLayout.setVisibility(View.GONE);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close switches to the review layout without capturing or clearing anything.
                mValidLayout.setVisibility(View.VISIBLE);
                mCamLayout.setVisibility(View.GONE);
            }
        });
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);
                Log.d("777656",result.toString());
                // Decodes the captured bytes only for the preview; decodeByteArray returns null if
                // the bytes can't be decoded.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result.getData(), 0, result.getData().length);
                mPreview.setImageBitmap(bitmap);
                mValidLayout.setVisibility(View.VISIBLE);

                // Kept in fields as well as the list, so only the latest capture stays in data and
                // mEncodedImage.
                data = result.getData();
                mEncodedImage = Base64.encodeToString(data, Base64.DEFAULT);
                Log.d("ss", "sss");
                // Every capture is appended, so the list keeps growing until the dialog, Back or
                // the back arrow clears it.
                DataManager.getInstance().getmImageList().add(mEncodedImage);


            }
        });

        // CROSS FOR BACK ACTION
        mBack_cro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cross returns to shooting mode first, then asks for confirmation only when
                // the list is non-empty; with an empty list it only switches layouts.
                mValidLayout.setVisibility(View.GONE);
                mCamLayout.setVisibility(View.VISIBLE);
                if(DataManager.getInstance().getmImageList().size()>0){
                    // Clearing happens only if the user taps yes in the dialog, so dismissing it
                    // keeps every image.
                    DialogBox("\u00cates-vous s\u00fbr de supprimer toutes les images");
                }


            }
        });


        mCaptureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap goes through capturePicture's guards, so taps made while a capture is
                // running are dropped.
                capturePicture();
            }
        });

        mAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons are disabled so that another tap during the two-second wait can't
                // queue a second result or upload; Cancel re-enables only Add.
                mAddLayout.setClickable(false);
                mCancelLaylout.setClickable(false);
                // Handler() binds to the current thread's looper, here the main thread; after 2000
                // ms the activity returns its result and finishes, while the upload below starts
                // right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent new_intent = new Intent();
                        new_intent.putExtra("keyName","101");
                        new_intent.putExtra("keySubName","1");

                        // setResult has to come before finish() for the caller to receive these
                        // extras.
                        setResult(RESULT_OK, new_intent);
                        finish();

                    }
                }, 2000);


                // The service is started only when the shared list holds at least one image; this
                // path does not clear the list.
                if (DataManager.getInstance().getmImageList().size() != 0 && !DataManager.getInstance().getmImageList().isEmpty()) {
                    Intent serviceIntent = new Intent(TakePhotoValidation.this, ImageUploadService.class);
                    startService(serviceIntent);
                   }


            }
        });

        mCancelLaylout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back to shooting and re-enables Add; images already captured stay in
                // the list.
                mValidLayout.setVisibility(View.GONE);
                mCamLayout.setVisibility(View.VISIBLE);
                mAddLayout.setClickable(true);
            }
        });
    }


    /**
     * Ignores the request in video mode or while a picture is in progress, so only one snapshot
     * runs at a time; the result arrives later in onPictureTaken.
     */
    private void capturePicture() {
        if (camera.getMode() == Mode.VIDEO) {
            return;
        }
        if (camera.isTakingPicture()) return;
        message("Capture d'image...", false);
        // Takes a snapshot of the preview stream rather than a full sensor capture.
        camera.takePictureSnapshot();
    }

    /**
     * important picks the log level and toast length: warning with a long toast, or info with a
     * short one.
     */
    private void message(String content, boolean important) {
        if (important) {
            LOG.w(content);
            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } else {
            LOG.i(content);
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a cancellable dialog with the given message; only its yes button acts, and cancelling
     * the dialog leaves the list as it is.
     */
    void DialogBox(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_box);

        // Replaces the dialog window's default background with a transparent one.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView txt_dialog_message = dialog.findViewById(R.id.tv_dialog);
        RelativeLayout yesView = dialog.findViewById(R.id.yes);

        txt_dialog_message.setText(message);

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the old contents
                DataManager.getInstance().getmImageList().clear();
                // After the list is emptied, the preview goes back to the scan_fridge drawable so
                // it no longer shows a discarded capture.
                mPreview.setImageResource(R.drawable.scan_fridge);
                dialog.cancel();

            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    @Override
    public void onBackPressed()
    {
        // Clearing the old contents
        DataManager.getInstance().getmImageList().clear();
        // The list is cleared before the default Back handling finishes the activity, so leaving
        // by Back discards every capture.
        super.onBackPressed();
    }

}
