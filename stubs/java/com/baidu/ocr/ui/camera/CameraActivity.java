// Stand-in for the Baidu OCR SDK's CameraActivity: there is no camera, so it takes no picture and
// finishes at once with RESULT_CANCELED. Needs a manifest entry. See README.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
