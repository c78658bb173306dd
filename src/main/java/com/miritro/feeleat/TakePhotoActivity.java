/*
 * Activity that sets the activity_take_photo layout and copies the "str" and "str_type" extras
 * from its launching intent into fields; it also has a helper that logs a message and shows it as
 * a toast.
 */
package com.miritro.feeleat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;

public class TakePhotoActivity extends AppCompatActivity {
    Context context;

    private CameraView mCameraView;
    private TextView mCloseView;
    private ImageView mTakeImage,scan_img;
    private ImageView mScanImage;
    private TextView mScanMessage;

    private CameraView camera;
    /**
     * Created under the same tag string as TakePhotoValidation's logger, so both activities log
     * under one tag.
     */
    private static final CameraLogger LOG = CameraLogger.create("feel app");
    /**
     * The single-space defaults are overwritten in onCreate, and getStringExtra returns null for
     * an absent extra, so these fields can end up null.
     */
    private String mStr = " ";
    private String mStr_type = " ";

    private boolean mIsfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        Intent intent = getIntent();
        // Extras are read after setContentView; a launcher that omits "str" or "str_type" leaves
        // the field null.
        mStr = intent.getStringExtra("str");
        mStr_type = intent.getStringExtra("str_type");
    }

    /**
     * important picks both the log level and the toast length: warning with a long toast, or info
     * with a short one.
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
}
