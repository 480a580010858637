package com.melvavex.yycarrental.baiduocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Stand-in for the face liveness check of Baidu's offline face SDK (a device's camera check, which
 * can't be had here): it takes the face picture with the system camera and returns its path as
 * "bestimage_path", as Act_RealNameAuth reads it. Cancelled, it returns no data. See README.
 */
public class OffLineFaceLivenessActivity extends Activity {

    private static final int REQUEST_FACE_PICTURE = 1;
    private File bestImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bestImage = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "bestImage.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.melvavex.yycarrental.fileprovider", bestImage));
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_FACE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && bestImage.exists()) {
            setResult(RESULT_OK, new Intent().putExtra("bestimage_path", bestImage.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
