/*
 * Runs a back-camera capture screen with an optional car-outline guide picked by an intent extra,
 * then returns one cropped, timestamped JPEG path to the caller. When the TextureView surface
 * becomes available, initCamera opens the camera, sets NV21 preview format, picks a preview size,
 * binds the texture and starts preview with periodic autofocus. The shutter click runs takePicture
 * on a CarCamereThreadPool thread and posts the result back through the main-thread handler. That
 * result goes through crop, then addTextWatermark, then saveImage. Confirm returns the path as
 * "takeImgFilePath" with RESULT_OK, and cancel or back deletes the file and resumes preview.
 * onPause and onDestroy release the camera and null it, so the next startPreview reopens it
 * through initCamera.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.utils.CarCamereThreadPool;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.MyFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One onClick handles all five buttons, switching on the view id.
 */
public class Act_CarConditionCamera extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "carConditionCamera";

    private TextureView mTextureView;//相机预览控件

    /**
     * Each mode maps to a Camera.Parameters flash string in setFlashMode: "torch" or "off".
     */
    private enum CameraFlashMode {
        FLASH_MODE_OFF,//关闭闪光灯
        FLASH_MODE_TORCH,//常亮

    }

    ;

    /**
     * Stays 0 unless a back-facing camera is found; initCamera keeps the last back-facing index it
     * sees.
     */
    private int cameraId;// 相机ID
    /**
     * Set only in onSurfaceTextureAvailable, then bound by initCamera through setPreviewTexture.
     */
    private SurfaceTexture surfaceCache;//相机预览的SurfaceTexture缓存
    private Camera camera;// 相机类
    /**
     * Fetched once in initCamera or setFlashMode and reused for every later setParameters call,
     * including after the camera is released and reopened.
     */
    private Camera.Parameters parameters;// 相机参数设置
    private Camera.Size optSize;//相机图像的最终尺寸
    private CameraFlashMode flashMode;// 相机闪光灯模式

    /**
     * True from the shutter click until the picture callback finishes or an error is caught; while
     * true, further shutter taps and autofocus runs are skipped.
     */
    private AtomicBoolean takingPicture;// 标记当前是否正在拍摄
    /**
     * Allocated lazily by setPreviewCallbackImpl and set back to null on release, so its size is
     * recomputed from the view next time.
     */
    private byte[] buffer = null;//预览帧数据缓存
    /**
     * Created in the constructor, so posted Runnables run on the thread that built the activity
     * and may touch views.
     */
    private Handler handler;

    private ImageView returnBtn;//左上返回按钮
    private ImageView flashLightBtn;//闪光灯按钮
    private FrameLayout maskView;//“拍摄区”的背景遮罩
    private ImageView carProfileView;//提供一种汽车侧面照
    private TextView carProfileSec;//上述侧面照的描述
    private int[] carProfileImgData;//汽车侧面照数据组
    private String[] carProfileSecData;//汽车侧面照描述数据组
    /**
     * 1-based: values 1 to 3 select the outline, and anything else, including the default 0, hides
     * the mask.
     */
    private int carProfileImgIndex;//用户点击的汽车侧面照索引
    private ImageView takePicImg;//“拍摄区”展示照片按钮
    private ImageView takePicBtn;//拍照按钮，位于底部
    private LinearLayout sureAndCancleBtnBg;//“取消、确认”按钮的背景容器
    private ImageView sureBtn, cancleBtn;//“取消、确认”按钮
    /**
     * An empty string means no saved photo; cancel and back delete the file only when this is
     * non-empty.
     */
    private String filePath;//最终照片的存储路径

    public Act_CarConditionCamera() {
        carProfileImgData = new int[]{R.mipmap.camera_car_main_driver_img, R.mipmap.camera_car_secondary_driver_img, R.mipmap.camera_car_rear_img};
        carProfileSecData = new String[]{"主驾驶侧身(含轮胎)", "副驾驶侧身(含轮胎)", "车正后方"};
        carProfileImgIndex = 0;
        filePath = "";
        cameraId = 0;
        flashMode = CameraFlashMode.FLASH_MODE_OFF;
        takingPicture = new AtomicBoolean(false);
        buffer = null;
        handler = new Handler();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_carcondition_camera);
        if (null != getIntent()) {
            carProfileImgIndex = getIntent().getIntExtra("carProfileImgIndex", 0);
        }
        initViews();

    }

    private void initViews() {
        returnBtn = (ImageView) findViewById(R.id.carCondition_camera_returnBtn);
        returnBtn.setOnClickListener(this);
        flashLightBtn = (ImageView) findViewById(R.id.carCondition_camera_flashLightBtn);
        flashLightBtn.setOnClickListener(this);
        maskView = (FrameLayout) findViewById(R.id.carCondition_camera_MaskView);
        carProfileView = (ImageView) findViewById(R.id.carCondition_camera_carProfileView);
        carProfileSec = (TextView) findViewById(R.id.carCondition_camera_carProfileView_Sec);
        takePicImg = (ImageView) findViewById(R.id.carCondition_camera_takePicImg);
        takePicBtn = (ImageView) findViewById(R.id.carCondition_camera_taskPicBtn);
        takePicBtn.setOnClickListener(this);
        sureAndCancleBtnBg = (LinearLayout) findViewById(R.id.carCondition_camera_sureAndCancleBtnBg);
        sureBtn = (ImageView) findViewById(R.id.carCondition_camera_sureBtn);
        sureBtn.setOnClickListener(this);
        cancleBtn = (ImageView) findViewById(R.id.carCondition_camera_cancleBtn);
        cancleBtn.setOnClickListener(this);

        mTextureView = (TextureView) findViewById(R.id.carCondition_camera_textureView);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        // Maps the 1-based index to array slot index-1. For example, 2 shows the
        // secondary-driver-side image and its caption. INVISIBLE rather than GONE keeps the mask's
        // laid-out size, which crop divides by.
        if (carProfileImgIndex >= 1 && carProfileImgIndex <= 3) {
            carProfileView.setImageResource(carProfileImgData[carProfileImgIndex - 1]);
            carProfileSec.setText(carProfileSecData[carProfileImgIndex - 1]);
            maskView.setVisibility(View.VISIBLE);
        } else {
            carProfileSec.setText("");
            maskView.setVisibility(View.INVISIBLE);

        }

    }

    //分配预览帧缓存
    private void setPreviewCallbackImpl() {
        // Sizes one NV21 frame for the view. For example, a 1080x1920 view at 12 bits per pixel
        // gives 1080*1920*12/8 = 3,110,400 bytes.
        if (buffer == null) {
            int bufferSize = mTextureView.getWidth()
                    * mTextureView.getHeight()
                    * ImageFormat.getBitsPerPixel(ImageFormat.NV21) // 格式占用的位数
                    / 8; // 1 byte (char) 占用8个位
            buffer = new byte[bufferSize];
        }

    }

    //相机预览控件的监听
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            // The texture must be cached before initCamera, which binds it to the camera.
            surfaceCache = surfaceTexture;
            initCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            // Picking a new size stops the preview, so preview is restarted right after.
            opPreviewSize(mTextureView.getWidth(), mTextureView.getHeight());
            startPreview();
            setPreviewCallbackImpl();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true leaves releasing the SurfaceTexture to the TextureView.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Called on every frame, but after the first allocation the null check makes it return
            // at once.
            setPreviewCallbackImpl();

        }
    };


    //调整最佳预览尺寸
    private void opPreviewSize(int width, int height) {
        // Needs the camera and parameters from initCamera and a laid-out view (width > 0). Preview
        // is stopped before setParameters because preview size is not changed while previewing.
        if (parameters != null && camera != null && width > 0) {
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            optSize = getOptimalSize(sizes);
            parameters.setPreviewSize(optSize.width, optSize.height);
            stopPreview();
            try {
                // A rejected parameter set is only logged, and preview stays stopped until the
                // next startPreview.
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

    }

    //根据控件容器大小计算合适的尺寸
    private Camera.Size getOptimalSize(List<Camera.Size> sizes) {
        // Prefers sizes at least as large as the view with the same aspect ratio, accepted in
        // either orientation, and compares ratios by cross-multiplying to avoid floats. For a
        // 1080x1920 view, 1920x1080 fails the first test but passes the second: 1080 >= 1080, 1920
        // >= 1920, and 1920*1080 == 1080*1920. The smallest-area candidate wins. Otherwise it
        // takes the first listed size that is strictly larger in both unrotated dimensions, or
        // else sizes.get(0), which throws on an empty list.
        int width = mTextureView.getWidth();
        int height = mTextureView.getHeight();
        Camera.Size optimalSize = sizes.get(0);
        List<Camera.Size> candidates = new ArrayList<>();
        for (Camera.Size s : sizes) {
            if (s.width >= width
                    && s.height >= height
                    && s.width * height == s.height * width) {
                candidates.add(s);
            } else if (s.height >= width
                    && s.width >= height
                    && s.width * width == s.height * height) {
                candidates.add(s);
            }
        }
        if (!candidates.isEmpty()) {
            return Collections.min(candidates, sizeComparator);
        }
        for (Camera.Size s : sizes) {
            if (s.width > width && s.height > height) {
                optimalSize = s;
                return optimalSize;
            }
        }
        return optimalSize;

    }

    //按面积比较尺寸大小
    private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size size, Camera.Size t1) {
            // Computes the areas in long, so large sizes cannot overflow int, and returns only -1,
            // 0 or 1. For example, 1920x1080 against 1280x720 gives 1.
            return Long.signum((long) size.width * size.height
                    - (long) t1.width * t1.height);
        }
    };

    //停止预览
    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    //相机初始化操作
    private void initCamera() {
        try {
            // The camera is opened only once. If opening fails, the error is logged and the method
            // returns with camera still null, so a later startPreview tries initCamera again.
            if (camera == null) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                    }
                }
                try {
                    camera = Camera.open(cameraId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (parameters == null) {
                parameters = camera.getParameters();
                // NV21 is the preview format that setPreviewCallbackImpl assumes when sizing the
                // buffer.
                parameters.setPreviewFormat(ImageFormat.NV21);
            }
            // The size is chosen before the texture is bound and preview starts, because
            // opPreviewSize stops the preview.
            opPreviewSize(mTextureView.getWidth(), mTextureView.getHeight());
            camera.setPreviewTexture(surfaceCache);
            setPreviewCallbackImpl();
            startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //开始预览
    private void startPreview() {
        // With no camera, initCamera opens it and calls back here, now reaching the else branch. A
        // failed open returns before that call, so it does not loop.
        if (camera == null) {
            initCamera();
        } else {
            camera.startPreview();
            // Cancels any focus in progress and the pool's autofocus timer before a new task is
            // registered.
            cancelAutoFocus();
            startAutoFocus();

        }
    }

    // 取消自动对焦
    private void cancelAutoFocus() {
        camera.cancelAutoFocus();
        CarCamereThreadPool.cancelAutoFocusTimer();
    }

    // 开始自动对焦
    private void startAutoFocus() {
        CarCamereThreadPool.createAutoFocusTimerTask(new Runnable() {
            @Override
            public void run() {
                // Locks on the activity and rechecks camera and takingPicture on every run, so
                // focusing stops after release or during capture. Errors are swallowed and the
                // focus result is ignored.
                synchronized (Act_CarConditionCamera.this) {
                    if (camera != null && !takingPicture.get()) {
                        try {
                            camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean b, Camera camera) {
                                }
                            });
                        } catch (Throwable e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Used after a capture to freeze the screen: it stops preview and turns the flash off but
     * keeps the camera open, unlike onPause.
     */
    public void pause() {
        if (camera != null) {
            stopPreview();
        }

        setFlashMode(CameraFlashMode.FLASH_MODE_OFF);
    }

    public void resume() {
        // Clears the capture flag first, so the shutter works again after cancel or back.
        takingPicture.set(false);
        if (camera == null) {
            // With no camera, this re-registers the listener so the camera is reopened when the
            // surface next reports available.
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        } else {
            startPreview();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera through initCamera if onPause released it.
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flash must go off before release, because setFlashMode does nothing once camera is
        // null.
        setFlashMode(CameraFlashMode.FLASH_MODE_OFF);
        if (camera != null) {
            camera.setPreviewCallback(null);
            stopPreview();
            Camera tempCamera = camera;
            // The field is cleared before release, so code that checks camera for null stops using
            // it.
            camera = null;
            tempCamera.release();
            camera = null;
            buffer = null;
        }

    }

    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carCondition_camera_returnBtn:
                finish();
                break;
            case R.id.carCondition_camera_flashLightBtn:
                if (flashMode == CameraFlashMode.FLASH_MODE_TORCH) {
                    setFlashMode(CameraFlashMode.FLASH_MODE_OFF);
                } else {
                    setFlashMode(CameraFlashMode.FLASH_MODE_TORCH);
                }
                break;
            case R.id.carCondition_camera_taskPicBtn:
                // Ignores taps while a capture is in progress.
                if (takingPicture.get())
                    return;
                try {
                    takingPicture.set(true);
                    // The picture size is picked by the same rule as the preview size, measured
                    // against the view.
                    List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
                    Camera.Size sizeOption = getOptimalSize(sizes);
                    parameters.setPictureSize(sizeOption.width, sizeOption.height);
                    camera.setParameters(parameters);
                    // Stops autofocus so it cannot run during the capture.
                    cancelAutoFocus();
                    CarCamereThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                camera.takePicture(null, null, new Camera.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(final byte[] bytes, Camera camera) {
                                        //切换到主线程，保证UI正确变更
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setFlashMode(CameraFlashMode.FLASH_MODE_OFF);
                                                // Preview is restarted here and, on a successful
                                                // save, stopped again by pause. If saving fails,
                                                // preview keeps running and the shutter becomes
                                                // usable again.
                                                startPreview();
                                                // crop can return null on a decode IOException, and
                                                // saveImage passes that result on to
                                                // compressBitmapToFile.
                                                filePath = saveImage(crop(bytes));
                                                if (!TextUtils.isEmpty(filePath)) {
                                                    Bitmap bmp = BitmapFactory.decodeFile(filePath);
                                                    takePicImg.setImageBitmap(bmp);
                                                    takePicBtn.setVisibility(View.INVISIBLE);
                                                    sureAndCancleBtnBg.setVisibility(View.VISIBLE);
                                                    takePicImg.setVisibility(View.VISIBLE);
                                                    pause();
                                                }
                                                takingPicture.set(false);
                                            }
                                        });
                                    }
                                });
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                startPreview();
                                takingPicture.set(false);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    startPreview();
                    takingPicture.set(false);
                }
                break;

            case R.id.carCondition_camera_cancleBtn:
                // Cancel discards the photo: preview resumes, the saved file is deleted and the
                // shutter button returns.
                resume();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    filePath = "";
                }
                takePicImg.setVisibility(View.GONE);
                sureAndCancleBtnBg.setVisibility(View.INVISIBLE);
                takePicBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.carCondition_camera_sureBtn:
                // Confirm does nothing until a photo has been saved.
                if (!TextUtils.isEmpty(filePath)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("takeImgFilePath", filePath);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
                break;

        }

    }

    private Bitmap crop(byte[] bytes) {
        try {
            // Finds the largest rectangle with the mask's aspect ratio that fits the JPEG. For a
            // 4000x3000 image and a 1000x500 mask, w = min(4, 6) = 4, giving 4000x2000. The width
            // is not larger, so the second branch centres it vertically at top 500 and bottom
            // 2500. For a 500x1000 mask, w = 3 gives 1500x3000, and the first branch takes it from
            // the top-left corner.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
                    bytes, 0, bytes.length, true);
            float w = Math.min((float) decoder.getWidth() / maskView.getWidth(), (float) decoder.getHeight()
                    / maskView.getHeight());
            int supplyW = (int) (maskView.getWidth() * w);
            int supplyH = (int) (maskView.getHeight() * w);
            Rect rect = new Rect();
            if (decoder.getWidth() > supplyW) {
                rect.left = 0;
                rect.top = 0;
                rect.right = supplyW;
                rect.bottom = supplyH;
            } else if (decoder.getHeight() > supplyH) {
                rect.left = 0;
                rect.top = (decoder.getHeight() - supplyH) / 2;
                rect.right = supplyW;
                rect.bottom = (decoder.getHeight() - supplyH) / 2 + supplyH;
            } else {
                rect.left = 0;
                rect.top = 0;
                rect.right = decoder.getWidth();
                rect.bottom = decoder.getHeight();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, for the decoded region.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = decoder.decodeRegion(rect, options);
            decoder.recycle();
            // The decoder is recycled before returning, and the watermark step returns a new
            // bitmap.
            return addTextWatermark(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //给bitmap添加文字水印
    private Bitmap addTextWatermark(Bitmap src) {
        // Passes a null from a failed crop straight through.
        if (src == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        String content = formatter.format(date);
        // Canvas needs a mutable bitmap, so the text is drawn on a mutable copy and the source is
        // recycled; callers get only the copy.
        Bitmap newBitmap = src.copy(src.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(newBitmap);
        paint.setColor(ContextCompat.getColor(this, R.color.waterMarkRed));
        paint.setTextSize(CommonUtils.dp2px(this, 20.0F));
        float textWidth = paint.measureText(content);
        // Right-aligns the timestamp with a 20dp margin from the right edge. The y value is the
        // text baseline, 20dp above the bottom.
        canvas.drawText(content, newBitmap.getWidth() - textWidth - CommonUtils.dp2px(this, 20.0F), newBitmap.getHeight() - CommonUtils.dp2px(this, 20.0F), paint);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return newBitmap;
    }

    private String saveImage(Bitmap bitmap) {
        String path;
        // Writes to a subfolder of external storage when CommonUtils reports an SD card, otherwise
        // to the app's internal files directory.
        File folderfile = CommonUtils.hasSdcard() ? new File(Environment.getExternalStorageDirectory(), "/MelvaVexPic/") : getFilesDir();
        File file = MyFileUtils.createFile(folderfile, "MelvaVex_", ".jpg");
        path = file.getAbsolutePath();
        // Returns whatever compressBitmapToFile returns; callers treat an empty result as a failed
        // save.
        return CommonUtils.compressBitmapToFile(bitmap, path);
    }

    public void setFlashMode(CameraFlashMode mode) {
        // Without a camera nothing changes, not even flashMode, so the recorded mode still matches
        // the hardware.
        if (camera != null) {
            if (flashMode == mode) {
                return;
            }
            // The mode is recorded before setParameters, so if that call throws, flashMode still
            // holds the new mode.
            flashMode = mode;
            try {
                if (parameters == null) {
                    parameters = camera.getParameters();
                }

                if (mode == CameraFlashMode.FLASH_MODE_TORCH) {
                    parameters.setFlashMode("torch");
                } else {
                    parameters.setFlashMode("off");
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // While a captured photo is shown, back acts like cancel instead of leaving the screen.
        if (takePicImg.getVisibility() == View.VISIBLE) {
            resume();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                filePath = "";
            }
            takePicImg.setVisibility(View.GONE);
            sureAndCancleBtnBg.setVisibility(View.INVISIBLE);
            takePicBtn.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the autofocus timer so its task does not keep running after the activity is gone.
        // The release below repeats onPause and is skipped when onPause already nulled the camera.
        CarCamereThreadPool.cancelAutoFocusTimer();
        setFlashMode(CameraFlashMode.FLASH_MODE_OFF);
        if (camera != null) {
            camera.setPreviewCallback(null);
            stopPreview();
            Camera tempCamera = camera;
            camera = null;
            tempCamera.release();
            camera = null;
            buffer = null;
        }
    }
}
