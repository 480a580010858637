/*
 * Collects car-condition photos for one order and uploads them as a report. onCreate reads the
 * report kind and the order id from the intent extras. initViews then builds the photo grid with a
 * number of fixed shots that depends on that kind. Each grid tap goes through checkPermission and
 * startUpCamera, which encode the slot in the request code; onActivityResult decodes that code,
 * puts the compressed photo into the adapter and keeps curPicNum and its label in step. Submitting
 * posts every non-empty path as a numbered file part, and onDestroy clears the photo folder
 * through deleteCarImage.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.CarConditionReportPicGridAdapter;
import com.melvavex.yycarrental.customview.MyGridView;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import com.melvavex.yycarrental.network.URLConstant;

//车况检查上报Activity
public class Act_CarConditionReport extends BaseActivity implements View.OnClickListener {

    /**
     * Only 1 and 2 are valid; onCreate shows a dialog that finishes the screen for any other
     * value, including the default 0 when the extra is missing.
     */
    private int carConditionState = 0; // 0:默认 1:CarConditionBeforeState 2:CarConditionAfterState
    private String orderId = "";

    public final static int CarConditionBeforeState = 1;
    public final static int CarConditionAfterState = 2;

    private TextView picNumAndTotalNum;
    private MyGridView picGridView;

    /**
     * Set once in initViews, to 5 for the after state and 3 otherwise; onActivityResult ignores
     * fixed slots at or beyond this count.
     */
    private int carImgFixNum = 0; // 车辆固定拍摄张数，用户进来根据carConditionState类型来设置值
    /**
     * startUpCamera adds the slot number to this base, so 2000 means a free photo and 2001 up to
     * 2000+carImgFixNum mean the fixed positions.
     */
    private final int REQUEST_CODE_CAMERA = 2000; // 根据此值来识别是自由添加拍照还是固定位置拍摄车辆
    private CarConditionReportPicGridAdapter gridAdapter = null;
    /**
     * Rises when a photo fills an empty slot or is appended, and falls on delete; it only drives
     * the label text.
     */
    private int curPicNum = 0; // 记录当前上传图像数

    private LoadingDialog loadingDialog = null;


    // 栏目UI显示
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        picNumAndTotalNum = (TextView) findViewById(R.id.carCondition_picNumAndTotalNum);
        picGridView = (MyGridView) findViewById(R.id.carCondition_picGridView);
        TextView jumpOverBtn = (TextView) findViewById(R.id.carCondition_jumpOverBtn);
        TextView submitBtn = (TextView) findViewById(R.id.carCondition_submitBtn);
        jumpOverBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Any state other than after, including the invalid 0 that onCreate rejects, gets the
        // 3-shot layout, so the grid still builds while the error dialog is up.
        if (carConditionState == CarConditionAfterState)
        {
            carImgFixNum = 5; // 固定拍摄5张
        }else
        {
            carImgFixNum = 3; // 固定拍摄3张
        }

        gridAdapter = new CarConditionReportPicGridAdapter(this, carImgFixNum, carConditionState);
        picGridView.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListenrer(new CarConditionReportPicGridAdapter.OnItemClickListenrer() {
            @Override
            public void onFixPositionClick(int fixPosition) {
                // Shifted by one because slot 0 is reserved for free additions; for example, fixed
                // position 2 opens the camera with request code 2003.
                checkPermission(fixPosition + 1);
            }

            @Override
            public void onAddImgClick() {
                checkPermission(0);
            }

            @Override
            public void onDeleteImgClick(int imgPosition) {
                // Only the counter is adjusted here; the guard skips the decrement when the list
                // is empty or the index lies past its end.
                List<String> list = gridAdapter.getPicPaths();
                // if 防空 图像存在可删除
                if (list.size() > 0 && imgPosition < list.size()) {
                    curPicNum--;
                    picNumAndTotalNum.setText(curPicNum + "/6");
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_carcondition_report);

        // 获取orderId参数
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                carConditionState = extras.getInt("carConditionState", 0);
                orderId = extras.getString("orderId", "");
            }
        }

        // Both checks show the same confirm dialog, whose only action finishes the activity;
        // initViews still runs, so the layout fills in behind the dialog.
        if (carConditionState != CarConditionBeforeState
                && carConditionState != CarConditionAfterState)
        {
            new XPopup.Builder(this)
                    .asConfirm("温馨提示", "获取信息失败，请重试", null, "知道了",
                            () -> {finish(); }, null, true).show();
        }else if (TextUtils.isEmpty(orderId))
        {
            new XPopup.Builder(this)
                    .asConfirm("温馨提示", "获取信息失败，请重试", null, "知道了",
                            () -> {finish(); }, null, true).show();
        }

        initViews();
    }


    // 上传车况检查
    private void  uploadCarConditonData(List<String> paths) {

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("orderId", orderId);
        // The report type mirrors the state: 2 for after, 1 for everything else.
        if (carConditionState == CarConditionAfterState)
        {
            params.put("reportType", "2");
        }else
        {
            params.put("reportType", "1");
        }
        HashMap<String, File> fileParams = new HashMap<>();
        // Part names follow the list index, not a running count, so empty slots leave gaps; paths
        // [a, "", c] are sent as pic1 and pic3.
        for (int i = 0; i < paths.size(); i++) {
            String picPath = paths.get(i);
            if (!TextUtils.isEmpty(picPath))
            {
                try {
                    File file = new File(paths.get(i));
                    // A path whose file no longer exists is skipped without failing the upload.
                    if (file.exists()){
                        fileParams.put("pic" + (i+1), file);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        String url = URLConstant.CAR_CONDITION_REPORT;
        // The loading dialog comes from getDialog. On success the server message is shown and the
        // screen closes; on failure the screen stays open so the user can submit again.
        HttpRequestManager.postRequest(null, url, params, fileParams, null, 0, null,
                new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int status, String code, String errorMessage) {
                        ToastUtil.showShortCenter(errorMessage);
                    }

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        ToastUtil.showShortCenter(entity.getErrorMessage());
                        finish();
                    }
                });


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carCondition_jumpOverBtn:
            {
                //跳过
                finish();
            }
            break;

            case R.id.carCondition_submitBtn:
            {
                // 提交
                if (TextUtils.isEmpty(orderId))
                {
                    return;
                }

                List<String> list = gridAdapter.getPicPaths();
                // Upload needs at least one non-empty path. The whole list, blanks included, is
                // then passed on so that each slot keeps its part name.
                if (list != null && list.size() > 0) {
                    boolean isLegal = false;
                    for (int i = 0; i < list.size(); i++) {
                        String path = list.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            isLegal = true;
                            break;
                        }
                    }
                    if (isLegal){
                        uploadCarConditonData(list);
                    }else {
                        ToastUtil.showShortCenter("至少拍摄1张车况照片");
                    }
                }else{
                    ToastUtil.showShortCenter("至少拍摄1张车况照片");
                }

            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, which leaves the grid and the
        // counter unchanged.
        if (resultCode == RESULT_OK && data != null) {
            String takeImgFilePath = data.getStringExtra("takeImgFilePath");
            // The bare base code means a free photo, which is appended to the adapter.
            if (requestCode == REQUEST_CODE_CAMERA)
            {
                if (!TextUtils.isEmpty(takeImgFilePath))
                {
                    // The photo is decoded and recompressed; an empty returned path means
                    // compression produced nothing, and no item is added.
                    Bitmap bitmap = BitmapFactory.decodeFile(takeImgFilePath);
                    String path =  CommonUtils.compressBitmapToFile(bitmap, takeImgFilePath);
                    // 只增加不改变图像存放位置索引
                    if (!TextUtils.isEmpty(path)) {
                        gridAdapter.addItem(path);
                        curPicNum++;
                        picNumAndTotalNum.setText(curPicNum + "/6");
                    }

                }

            }else
            {
                // Decodes the slot: code 2003 gives 2003 - 2000 - 1 = 2, the third fixed position.
                // Results outside 0 to carImgFixNum-1 are dropped.
                int curFixNum = requestCode - REQUEST_CODE_CAMERA - 1;// 减1是因为0预留给自由添加的拍照
                if (curFixNum >= 0 && curFixNum < carImgFixNum)
                {
                    if (!TextUtils.isEmpty(takeImgFilePath))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(takeImgFilePath);
                        String path = CommonUtils.compressBitmapToFile(bitmap, takeImgFilePath);
                        if(!TextUtils.isEmpty(path)) {
                            if (curFixNum >= 0 && curFixNum < carImgFixNum) {
                                // The counter rises only when the slot was empty, so retaking a
                                // fixed shot replaces it without counting it twice.
                                List<String> list = gridAdapter.getPicPaths();
                                String itemPath = list.get(curFixNum);
                                if (TextUtils.isEmpty(itemPath)) {
                                    curPicNum++;
                                    picNumAndTotalNum.setText(curPicNum + "/6");
                                }
                            }
                            gridAdapter.addItemAndPosition(takeImgFilePath, curFixNum);
                        }
                    }

                }
            }

        }

    }

    // 启动动态拍照
    private void startUpCamera(int carConditionType)
    {
        Intent intent = new Intent(Act_CarConditionReport.this,Act_CarConditionCamera.class);
        intent.putExtra("carProfileImgIndex", carConditionType);
        // The slot number travels twice: as an extra for the camera screen, and added to the
        // request code so that onActivityResult can route the result.
        startActivityForResult(intent, REQUEST_CODE_CAMERA + carConditionType);
    }

    //检查相关权限
    private void checkPermission(final int carConditionType) {
        // All three permissions are needed before the camera opens; after a partial grant only a
        // message appears, and the user must tap again.
        if (XXPermissions.isGranted(Act_CarConditionReport.this, Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA)) {
            startUpCamera(carConditionType);
        }else {
            XXPermissions.with(Act_CarConditionReport.this)
                    .permission(Permission.READ_EXTERNAL_STORAGE,
                            Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> granted, boolean isAll) {
                            if (isAll) {
                                startUpCamera(carConditionType);
                            } else {
                                ToastUtil.showShortBottom("获取部分权限成功，但部分权限未正常授予");
                            }
                        }

                        @Override
                        public void onDenied(List<String> denied, boolean never) {
                            // A temporary denial shows nothing; only a permanent one sends the
                            // user to the system settings page for the denied permissions.
                            if (never) {
                                ToastUtil.showShortBottom("权限被永久拒绝授权，请您到设置页面手动授予。");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(Act_CarConditionReport.this, denied);
                            }
                        }
                    });
        }
    }

    // 删除拍摄的照片
    public void deleteCarImage() {
        File filePath;
        // Uses an external-storage subfolder when CommonUtils reports a card, and otherwise the
        // app's internal files directory.
        if (CommonUtils.hasSdcard()) { // 判断是否插入SD卡
            filePath = new File(Environment.getExternalStorageDirectory(), "/MelvaVexPic/");// SD卡目录
        } else {
            filePath = getFilesDir();// 内部存储区
        }
        // Deletes every file in this folder whose name starts with "MelvaVex_". Photos taken here
        // therefore last only as long as this screen.
        if (filePath.exists() && filePath.isDirectory()) {
            String[] names = filePath.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("MelvaVex_");
                }
            });
            for (String name : names) {
                File file = new File(filePath, name);//需要删除的文件和对应位置
                file.delete();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether the user skipped, the upload succeeded or the error
        // dialog closed the screen.
        deleteCarImage();
    }
}
