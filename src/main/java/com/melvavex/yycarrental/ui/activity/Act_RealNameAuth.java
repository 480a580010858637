/*
 * Runs the real-name check screen, where the user photographs an ID card and a driving licence,
 * has both read by the OCR SDK, passes a face liveness check and uploads the results. Three panels
 * share one layout, and updateViews picks one of them from the auth status in the cached user
 * info, which updateUserinfo refreshes at start and again after an upload succeeds. ID card
 * results live in idCardInfo and licence results in driverCardInfo; checkSubmitButton reads both,
 * and the text watchers also write into idCardInfo. Every camera action first passes through
 * checkCameraPermission and then setHasPermissionClick. The face step runs only when both info
 * objects are set, and its result triggers uploadOcrResult.
 */
package com.melvavex.yycarrental.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.baiduocr.OffLineFaceLivenessActivity;
import com.melvavex.yycarrental.baiduocr.RecognizeService;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.CornerImageView;
import com.melvavex.yycarrental.entity.DriverCardInfo;
import com.melvavex.yycarrental.entity.IDCardInfo;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.DriverCardRemindDialog;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.MyFileUtils;
import com.melvavex.yycarrental.utils.ScreenUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_RealNameAuth extends BaseActivity implements View.OnClickListener, DriverCardRemindDialog.OnKnownClickListener {


    /**
     * Request codes 100, 121 and 102 are distinct, so at most one branch of onActivityResult
     * matches any returning activity.
     */
    public static final int OFFLINE_FACE_LIVENESS_REQUEST = 100;//人脸识别与活体检测请求码
    private static final int REQUEST_CODE_DRIVING_LICENSE = 121;//驾驶证拍摄请求码
    public static final int REQUEST_CODE_IDCARD_LICENSE = 102;//身份证拍摄请求码

    private DriverCardRemindDialog driverCardRemindDialog = null;
    /**
     * The permission codes 1 to 3 are passed through checkCameraPermission into
     * setHasPermissionClick to choose which action runs once camera access is granted.
     */
    private static final int PERMISSION_IDCARD_CODE = 1;//身份证权限
    private static final int PERMISSION_DRIVECARD_CODE = 2;//驾驶证权限
    private static final int PERMISSION_FACE_CODE = 3;//人脸识别权限

    private LinearLayout initStateBg;//初始化背景
    private CornerImageView idCardImg, driverCardImg;//身份证、驾驶证图片
    private EditText realNameEdit, idCardNumEdit;//真实姓名,身份证号码
    private Button nextStepBtn;//下一步按钮

    private LinearLayout ingAndFailStateBg;//认证中与认证失败背景
    private ImageView authStateImg;//认证状态图标
    private TextView authStateText, authStateTextSec, resetAuthBtn;//认证状态文字, 认证状态文字补充(提示), 重新认证按钮
    private LinearLayout sucStateBg;//认证成功背景
    private TextView userName, userNum, userVehicle, userFirstDate, userValidDate;//认证成功用户数据
    private TextView payOrUsecarBtn;//支付押金或者立即用车按钮
    /**
     * Set to true only by a successful upload, so the deposit or use-car button appears only right
     * after an upload made in this screen, not on a later visit to an already authenticated
     * account.
     */
    private boolean isShowSucBtn = false;//是否是刚认证成功, 刚认证成功就显示按钮

    /**
     * Null until the user info has loaded; onBackPressed treats null as status -1.
     */
    private UserInfoEntity.Data.User.AuthLicense authLicense = null;//认证证件
    /**
     * Null until an ID card read gives both a number and a name; any failed read sets it back to
     * null.
     */
    private IDCardInfo idCardInfo = null;//身份证信息
    /**
     * Set after every licence read, whether it succeeds or fails, because a failure stores an
     * all-empty object from specialSetDriverCardInfo.
     */
    private DriverCardInfo driverCardInfo = null;//驾驶证信息
    private LoadingDialog loadingDialog = null;//认证中等待dialog

    /**
     * The panels are only filled in once updateUserinfo's callback runs updateViews. Until then
     * they show whatever the layout sets by default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_realname_auth);
        initViews();
        initOCRSDK();
        updateUserinfo();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleBar_title)).setText("实名认证");
        TextView titleRightTv = (TextView) findViewById(R.id.titleBar_right);
        titleRightTv.setText("联系客服");
        titleRightTv.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(this);

        //初始化状态界面
        initStateBg = (LinearLayout) findViewById(R.id.realNameAuth_initStateBg);
        ((LinearLayout) findViewById(R.id.realNameAuth_initState_idCardBtn)).setOnClickListener(this);
        idCardImg = (CornerImageView) findViewById(R.id.realNameAuth_initState_idCardImg);
        ((LinearLayout) findViewById(R.id.realNameAuth_initState_driveCardBtn)).setOnClickListener(this);
        driverCardImg = (CornerImageView) findViewById(R.id.realNameAuth_initState_driveCardImg);
        //图片高度取可用宽度的5/14
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Each card preview gets a height of 5/14 of the screen width minus 45dp. For example,
        // with a 1080-pixel screen and dp2px(45) returning 135, the width is 945 and the height is
        // 945 * 5 / 14 = 337 after integer division.
        if (screenWidth > 0) {
            int realWidth = screenWidth - CommonUtils.dp2px(this, 45);
            int realHeight = realWidth * 5 / 14;
            ViewGroup.LayoutParams layoutParams = idCardImg.getLayoutParams();
            layoutParams.height = realHeight;
            idCardImg.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams2 = driverCardImg.getLayoutParams();
            layoutParams2.height = realHeight;
            driverCardImg.setLayoutParams(layoutParams2);
        }
        realNameEdit = (EditText) findViewById(R.id.realNameAuth_initState_realNameEdit);
        idCardNumEdit = (EditText) findViewById(R.id.realNameAuth_initState_idCardNumEdit);
        //小写x改大写X
        idCardNumEdit.setTransformationMethod(new UpperCaseXTransformation());
        nextStepBtn = (Button) findViewById(R.id.realNameAuth_initState_nextStepBtn);
        nextStepBtn.setOnClickListener(this);
        //驾驶证提示弹窗
        driverCardRemindDialog = new DriverCardRemindDialog(this);
        driverCardRemindDialog.setOnKnownClickListener(this);

        ingAndFailStateBg = (LinearLayout) findViewById(R.id.realNameAuth_ingAndFailStateBg);
        authStateImg = (ImageView) findViewById(R.id.realNameAuth_ingAndFailState_authStateImg);
        authStateText = (TextView) findViewById(R.id.realNameAuth_ingAndFailState_authStateText);
        authStateTextSec = (TextView) findViewById(R.id.realNameAuth_ingAndFailState_authStateSec);
        resetAuthBtn = (TextView) findViewById(R.id.realNameAuth_ingAndFailState_againAuthBtn);
        resetAuthBtn.setOnClickListener(this);

        sucStateBg = (LinearLayout) findViewById(R.id.realNameAuth_sucStateBg);
        userName = (TextView) findViewById(R.id.realNameAuth_sucState_name);
        userNum = (TextView) findViewById(R.id.realNameAuth_sucState_idCardNum);
        userVehicle = (TextView) findViewById(R.id.realNameAuth_sucState_canDriveCarType);
        userFirstDate = (TextView) findViewById(R.id.realNameAuth_sucState_firstDate);
        userValidDate = (TextView) findViewById(R.id.realNameAuth_sucState_validDate);
        payOrUsecarBtn = (TextView) findViewById(R.id.realNameAuth_sucState_payOrUseCarBtn);

        // Manual edits are copied into idCardInfo only after an OCR read has created it. The
        // watchers do not call checkSubmitButton, so typing does not change whether the next
        // button is enabled.
        realNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (idCardInfo != null) {
                    idCardInfo.setName(charSequence.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Keeps idCardInfo's number in step with the field. The same watcher fires when recIDCard
        // sets the text programmatically.
        idCardNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (idCardInfo != null) {
                    idCardInfo.setNum(charSequence.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Shows one panel for each auth status: 100 shows the capture form, 101 and 102 share the
     * in-progress/failed panel, and 199 shows the success panel. Any other status, including
     * whatever a freshly built AuthLicense holds, hides all three panels.
     */
    private void updateViews() {
        if(AccountManager.getInstance().getUserInfo() != null){
            authLicense = AccountManager.getInstance().getUserInfo().getAuthLicense();
        } else {
            authLicense = new UserInfoEntity.Data.User.AuthLicense();
        }
        switch (authLicense.getStatus()) {
            case 100://未认证
                initStateBg.setVisibility(View.VISIBLE);
                ingAndFailStateBg.setVisibility(View.GONE);
                sucStateBg.setVisibility(View.GONE);
                break;
            case 101://认证中
                initStateBg.setVisibility(View.GONE);
                ingAndFailStateBg.setVisibility(View.VISIBLE);
                sucStateBg.setVisibility(View.GONE);
                authStateImg.setImageResource(R.mipmap.auth_ing_img);
                authStateText.setText("认证中");
                authStateTextSec.setText(authLicense.getMessage());
                resetAuthBtn.setVisibility(View.GONE);
                break;
            case 102://认证失败
                initStateBg.setVisibility(View.GONE);
                ingAndFailStateBg.setVisibility(View.VISIBLE);
                sucStateBg.setVisibility(View.GONE);
                authStateImg.setImageResource(R.mipmap.auth_fail_img);
                authStateText.setText("认证失败");
                authStateTextSec.setText(authLicense.getMessage());
                resetAuthBtn.setVisibility(View.VISIBLE);
                break;
            case 199://认证成功
                initStateBg.setVisibility(View.GONE);
                ingAndFailStateBg.setVisibility(View.GONE);
                sucStateBg.setVisibility(View.VISIBLE);
                userName.setText(authLicense.getName());
                // An 18-character ID number keeps its first four and last four characters.
                // sb.replace(4, 14, ...) swaps the ten characters at indices 4 to 13 for ten
                // asterisks, so "ABCD0123456789WXYZ" becomes "ABCD**********WXYZ". Numbers of any
                // other length are shown unmasked.
                if (authLicense.getIdNumber().length() == 18) {
                    StringBuilder sb = new StringBuilder(authLicense.getIdNumber());
                    sb.replace(4, 14, "**********");
                    userNum.setText(sb.toString());
                } else {
                    userNum.setText(authLicense.getIdNumber());
                }
                userVehicle.setText(authLicense.getDrivingType());
                userFirstDate.setText(authLicense.getIssueDate());
                userValidDate.setText(authLicense.getValidEndDate());
                if (isShowSucBtn) {
                    // Reads the deposit from the cached user info again. Any positive amount
                    // offers the use-car action on the main screen; otherwise the button opens the
                    // deposit page, flagged as coming from this screen.
                    if (AccountManager.getInstance().getUserInfo().getDepositDouble() > 0) {
                        //押金大于0元, 显示立即用车按钮
                        payOrUsecarBtn.setText("立即用车");
                        payOrUsecarBtn.setVisibility(View.VISIBLE);
                        payOrUsecarBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Act_RealNameAuth.this, Act_Main.class);
                                intent.putExtra("isAtOnceUsecar", true);
                                startActivity(intent);
                            }
                        });
                    } else {
                        //押金不大于0元, 显示缴纳保证金按钮
                        payOrUsecarBtn.setText("缴纳保证金");
                        payOrUsecarBtn.setVisibility(View.VISIBLE);
                        payOrUsecarBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isFromIdauthJump", true);//从实名认证跳至押金界面
                                JumpActController.jumpActivity(Act_RealNameAuth.this, "DepositActivity", bundle);
                            }
                        });
                    }
                } else {
                    payOrUsecarBtn.setVisibility(View.GONE);
                }
                break;
            default:
                initStateBg.setVisibility(View.GONE);
                ingAndFailStateBg.setVisibility(View.GONE);
                sucStateBg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserinfo() {
        // Asks the account manager to refresh the user info. Only success redraws the panels; on
        // failure the current panel stays and a toast is shown.
        AccountManager.getInstance().updateUserInfo(new AccountManager.AccountCommonCallBack() {
            @Override
            public void doSuccess() {
                updateViews();
            }

            @Override
            public void doFailure() {
                ToastUtil.showShortCenter("获取用户信息失败");
            }
        });
    }

    /**
     * Requests the SDK access token asynchronously and only logs the outcome.
     * setHasPermissionClick later checks whether a token exists and calls this again if it does
     * not.
     */
    private void initOCRSDK() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                Log.w("bbbbAccessToken", "AccessToken: initialized");
            }

            @Override
            public void onError(OCRError error) {
                Log.w("bbbbAccessToken", "AccessToken:" + error.getMessage());
            }
        }, getApplicationContext());
    }

    /**
     * The next button is enabled only when both info objects exist and the ID number and name are
     * non-empty. Licence fields are not checked, so an all-empty licence from
     * specialSetDriverCardInfo still allows the next step.
     */
    private void checkSubmitButton() {
        if (idCardInfo == null || driverCardInfo == null) {
            nextStepBtn.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(idCardInfo.getNum()) || TextUtils.isEmpty(idCardInfo.getName())) {
            nextStepBtn.setEnabled(false);
        } else {
            nextStepBtn.setEnabled(true);
        }
    }

    /**
     * Builds a licence record with every field set to an empty string, so driverCardInfo is
     * non-null after a failed or empty licence read.
     */
    private void specialSetDriverCardInfo() {
        driverCardInfo = new DriverCardInfo();
        driverCardInfo.setNum("");
        driverCardInfo.setName("");
        driverCardInfo.setVehicle_type("");
        driverCardInfo.setIssueDate("");
        driverCardInfo.setStart_date("");
        driverCardInfo.setEnd_date("");
    }

    /**
     * Parses the licence OCR JSON. Each field is an object under words_result whose text is in
     * "words"; any missing key or malformed JSON lands in the catch, which replaces the partly
     * filled record with the empty one.
     */
    private void recDriveCard(String result) {
        Log.w("sssssss", "driveCardSide:" + result);
        try {
            driverCardInfo = new DriverCardInfo();
            JSONObject jsonObject = new JSONObject(result);
            JSONObject wordsObj = new JSONObject(jsonObject.getString("words_result"));
            JSONObject carNumObj = new JSONObject(wordsObj.getString("证号"));
            driverCardInfo.setNum(carNumObj.getString("words"));
            JSONObject nameObj = new JSONObject(wordsObj.getString("姓名"));
            driverCardInfo.setName(nameObj.getString("words"));
            JSONObject vehicleTypeObj = new JSONObject(wordsObj.getString("准驾车型"));
            String vehicleType = vehicleTypeObj.getString("words");
            // The vehicle type is kept only when it is non-empty and at most 10 characters long,
            // so "C1" is stored while an 11-character read becomes "".
            if (!TextUtils.isEmpty(vehicleType) && vehicleType.length() <= 10) {
                driverCardInfo.setVehicle_type(vehicleType);
            } else {
                driverCardInfo.setVehicle_type("");
            }
            JSONObject issueDateObj = new JSONObject(wordsObj.getString("初次领证日期"));
            driverCardInfo.setIssueDate(issueDateObj.getString("words"));
            // Two licence layouts are handled. If a valid-start-date key is present, only a start
            // date is stored and the end date stays empty; otherwise the start and end dates come
            // from the validity-period key and the "至" key.
            if (wordsObj.has("有效起始日期")) {
                JSONObject outDateObj = new JSONObject(wordsObj.getString("有效起始日期"));
                driverCardInfo.setStart_date(outDateObj.getString("words"));
                driverCardInfo.setEnd_date("");
            } else {
                JSONObject startDateObj = new JSONObject(wordsObj.getString("有效期限"));
                JSONObject endDateObj = new JSONObject(wordsObj.getString("至"));
                driverCardInfo.setStart_date(startDateObj.getString("words"));
                driverCardInfo.setEnd_date(endDateObj.getString("words"));
            }
            checkSubmitButton();
        } catch (JSONException je) {
            je.printStackTrace();
            specialSetDriverCardInfo();
            checkSubmitButton();
        }
    }

    /**
     * Reads the front of the ID card from the saved photo with direction detection turned on. The
     * loading dialog is shown only if it is not already visible and is dismissed in both
     * callbacks.
     */
    private void recIDCard(String idCardSide, String filePath) {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // 身份证识别
        final IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 检测图片方向
        param.setDetectDirection(true);
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(final IDCardResult result) {
                Log.w("kkkkkkk", result.getRiskType() + "-->" + result.getIdCardSide() + "-->" + result.getImageStatus() + "-->" + result.toString());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The views and idCardInfo are only changed inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Word idNum = result.getIdNumber();//身份证号码
                        Word name = result.getName();//姓名
                        // A read counts only if both the number and the name have text. Otherwise
                        // both fields are cleared while the old idCardInfo is still set, so the
                        // watchers blank its values before it is set to null.
                        if (idNum == null || name == null || TextUtils.isEmpty(idNum.getWords()) || TextUtils.isEmpty(name.getWords())) {
                            idCardNumEdit.setText("");
                            realNameEdit.setText("");
                            idCardInfo = null;
                            ToastUtil.showShortCenter("识别失败，请重试");
                        } else {
                            // A new IDCardInfo is assigned before setText, so the watchers write
                            // the recognised values into this object and not into an earlier one.
                            // The explicit setters then store the same values again.
                            idCardInfo = new IDCardInfo();
                            idCardNumEdit.setText(idNum.getWords());
                            idCardInfo.setNum(idNum.getWords());
                            realNameEdit.setText(name.getWords());
                            idCardInfo.setName(name.getWords());
                            if(result.getEthnic() != null){
                                idCardInfo.setNationality(result.getEthnic().getWords());//民族
                            }
                            if(result.getBirthday() != null){
                                idCardInfo.setBirth(result.getBirthday().getWords());//生日
                            }
                            if(result.getAddress() != null){
                                idCardInfo.setAddress(result.getAddress().getWords());//地址
                            }
                        }
                        // Runs on both outcomes, so a failed read disables the next button again.
                        checkSubmitButton();
                    }
                });
            }

            // An OCR error clears the same state as an empty read, and the toast text is picked by
            // comparing the SDK error code against two specific values.
            @Override
            public void onError(final OCRError error) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        idCardNumEdit.setText("");
                        realNameEdit.setText("");
                        idCardInfo = null;
                        checkSubmitButton();
                        if (error.getErrorCode() == 283504) {
                            ToastUtil.showShortCenter("网络请求失败，请检查网络");
                        } else if (error.getErrorCode() == 283505) {
                            ToastUtil.showShortCenter("服务器返回数据异常");
                        } else {
                            ToastUtil.showShortCenter("识别失败，请重试");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //身份证回调处理
        if (requestCode == REQUEST_CODE_IDCARD_LICENSE && resultCode == Activity.RESULT_OK && data != null) {
            // The camera was given this same path as outputFilePath in setHasPermissionClick, so
            // the photo is read back from the file and not from the returned intent.
            String filePath = MyFileUtils.getIdCardSaveFile(getApplicationContext()).getAbsolutePath();
            if (!TextUtils.isEmpty(filePath)) {
                idCardImg.setImageBitmap(BitmapFactory.decodeFile(filePath));
                recIDCard("front", filePath);
            }
        }

        //驾驶证回调处理
        if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
            // The licence branch does not require returned data, since the image is read from the
            // path passed in onKnownClick.
            String filePath = MyFileUtils.getDriveCardSaveFile(getApplicationContext()).getAbsolutePath();
            if (!TextUtils.isEmpty(filePath)) {
                driverCardImg.setImageBitmap(BitmapFactory.decodeFile(filePath));
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // The licence is recognised through RecognizeService, which returns raw JSON text
                // that recDriveCard parses. The ID card instead goes through recIDCard, which
                // returns a typed result.
                RecognizeService.recDrivingLicense(this, filePath, new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        Log.w("kkkkkkkkk", "result:" + result);
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result is treated like a parse failure: an empty record
                                // is stored and the button is rechecked.
                                if (!TextUtils.isEmpty(result)) {
                                    recDriveCard(result);
                                } else {
                                    specialSetDriverCardInfo();
                                    checkSubmitButton();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(OCRError error) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                specialSetDriverCardInfo();
                                checkSubmitButton();
                            }
                        });
                    }
                });
            }
        }

        //人脸识别与活体检测回调处理
        if (requestCode == OFFLINE_FACE_LIVENESS_REQUEST && data != null) {
            // The liveness activity returns the path of its best frame under "bestimage_path".
            // This branch does not check resultCode, only that an intent came back.
            String bestImagePath = data.getStringExtra("bestimage_path");
            if (TextUtils.isEmpty(bestImagePath)) {
                ToastUtil.showShortCenter("离线活体图片没找到");
            } else {
                // Both OCR results are checked again here because they may have been cleared by a
                // failed re-read while the liveness check was open.
                if (idCardInfo == null || driverCardInfo == null ||
                        TextUtils.isEmpty(idCardInfo.getNum()) || TextUtils.isEmpty(idCardInfo.getName())) {
                    ToastUtil.showShortCenter("请重新识别身份证和驾驶证");
                } else {
                    uploadOcrResult(bestImagePath);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Each capture button and the next button go through the camera permission check first,
        // then run the action matching their permission code.
        switch (view.getId()) {
            case R.id.realNameAuth_initState_idCardBtn://身份证按钮
                checkCameraPermission(PERMISSION_IDCARD_CODE);
                break;
            case R.id.realNameAuth_initState_driveCardBtn://驾驶证按钮
                checkCameraPermission(PERMISSION_DRIVECARD_CODE);
                break;
            case R.id.realNameAuth_initState_nextStepBtn://下一步按钮
                checkCameraPermission(PERMISSION_FACE_CODE);
                break;
            case R.id.realNameAuth_ingAndFailState_againAuthBtn://重新认证按钮
                // Only switches back to the capture form. Earlier OCR results and previews are
                // kept.
                initStateBg.setVisibility(View.VISIBLE);
                ingAndFailStateBg.setVisibility(View.GONE);
                sucStateBg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 上传认证结果数据
     */
    private void uploadOcrResult(String bestImagePath) {
        // Both card photos are re-read from their saved files and Base64-encoded. If either
        // encoding is empty, or there is no liveness path, nothing is sent.
        String idCardImgBase64 = MyFileUtils.fileToBase64(MyFileUtils.getIdCardSaveFile(getApplicationContext()));
        String driveCardImgBase64 = MyFileUtils.fileToBase64(MyFileUtils.getDriveCardSaveFile(getApplicationContext()));
        if (TextUtils.isEmpty(idCardImgBase64) || TextUtils.isEmpty(driveCardImgBase64) || TextUtils.isEmpty(bestImagePath)) {
            ToastUtil.showShortCenter("认证失败，请重新认证");
            return;
        }

        // The body is put together by plain concatenation. The two fragments from the info objects
        // and the three image fields are wrapped in one pair of braces, so for the body to parse
        // as a single JSON object each fragment must be a list of members without its own braces.
        // liveImage carries the liveness file path as given.
        String authData = "{" + idCardInfo.getIdCardResultJson() + "," + driverCardInfo.getDriveCardResultJson() +
                ",\"idCardImage\":\"" + idCardImgBase64 + "\",\"drivliceImage\":\"" + driveCardImgBase64 + "\",\"liveImage\":\"" + bestImagePath + "\"}";
        Log.w("kkkkkk", idCardInfo.getIdCardResultJson() + "\n" + driverCardInfo.getDriveCardResultJson());
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("userId", AccountManager.getInstance().getUserId());
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("requestBody", authData);
        // The JSON text goes in as the single body field "requestBody", with the user id as a URL
        // parameter. getDialog hands the shared loading dialog to the network callback.
        HttpRequestManager.postRequest(null, URLConstant.UPLOAD_BAIDUOCR, urlParams, null, null, 0, bodyParams, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorNo, String errorMsg) {
                ToastUtil.showShortCenter(errorMsg);
            }

            @Override
            public void doSuccess(BaseEntity baseEntity) {
                // The flag must be set before the refresh, so that the success panel drawn by
                // updateViews shows the deposit or use-car button.
                isShowSucBtn = true;
                updateUserinfo();
                ToastUtil.showShortCenter(baseEntity.getErrorMessage());
            }
        });
    }

    public void onTitleRightClick(View view) {
        CommonUtils.showCustomerServicePhoneDialog(this);
    }

    @Override
    public void onBackPressed() {
        // For status 100 or 102, back opens a confirm popup. The finishing lambda sits in the
        // cancel-listener slot after a null confirm listener, so it runs on the button labelled to
        // abandon, while the continue button only closes the popup. Any other status, including -1
        // before the user info loads, leaves normally.
        int authStatus = authLicense != null ? authLicense.getStatus() : -1;
        if (authStatus == 100) {//未认证
            new XPopup.Builder(this)
                    .asConfirm("温馨提示", "您还没有进行实名认证，确定放弃认证吗？", "放弃认证", "继续认证", null, () -> {
                        Act_RealNameAuth.this.finish();
                    }, false)
                    .show();
        } else if (authStatus == 102) {//认证失败
            new XPopup.Builder(this)
                    .asConfirm("温馨提示", "当前认证状态未通过，确定放弃认证吗？", "放弃认证", "继续认证", null, () -> {
                        Act_RealNameAuth.this.finish();
                    }, false)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    public void onTitleBackClick(View view) {
        onBackPressed();
    }

    /**
     * The OCR release is wrapped so that an exception thrown while the activity closes is only
     * printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存资源
        try {
            OCR.getInstance(this).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击我知道了 之后跳转到拍摄驾驶证
    @Override
    public void onKnownClick() {
        // Opens the SDK camera in its general mode. The output goes to the same licence file that
        // onActivityResult and uploadOcrResult read.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", MyFileUtils.getDriveCardSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE);
    }

    //小写x改大写X(身份证号用)
    public class UpperCaseXTransformation extends ReplacementTransformationMethod {
        /**
         * Each original character maps to the replacement at the same index, so 'x' is drawn as
         * 'X'.
         */
        @Override
        protected char[] getOriginal() {
            return new char[]{'x'};
        }

        @Override
        protected char[] getReplacement() {
            return new char[]{'X'};
        }
    }

    /**
     * 权限设置完毕之后，点击
     */
    private void setHasPermissionClick(int permissionClickCode) {
        // The ID card and licence actions both need an SDK access token. If it is missing or
        // empty, they re-run initOCRSDK, show a retry toast and stop, so the user has to tap again
        // once the token arrives.
        switch (permissionClickCode) {
            case PERMISSION_IDCARD_CODE://有身份证权限了
                AccessToken accessToken = OCR.getInstance(this).getAccessToken();
                if (accessToken == null || TextUtils.isEmpty(accessToken.getAccessToken())) {
                    initOCRSDK();
                    ToastUtil.showShortCenter("OCR正在初始化，请稍候重试");
                    return;
                }
                // The ID camera is opened for the card front with the SDK licence as nativeToken
                // and native scanning enabled. Its photo is saved to the file that
                // onActivityResult decodes and sends to recIDCard.
                Intent intent = new Intent(Act_RealNameAuth.this, CameraActivity.class);
                intent.putExtra("outputFilePath", MyFileUtils.getIdCardSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra("contentType", "IDCardFront");
                intent.putExtra("nativeToken", OCR.getInstance(this).getLicense());
                intent.putExtra("nativeEnable", true);
                startActivityForResult(intent, REQUEST_CODE_IDCARD_LICENSE);
                break;
            case PERMISSION_DRIVECARD_CODE://有驾驶证权限了
                AccessToken accessToken2 = OCR.getInstance(this).getAccessToken();
                if (accessToken2 == null || TextUtils.isEmpty(accessToken2.getAccessToken())) {
                    initOCRSDK();
                    ToastUtil.showShortCenter("OCR正在初始化，请稍候重试");
                    return;
                }
                // The licence camera is not opened directly. The reminder dialog comes first, and
                // its callback onKnownClick starts the camera.
                driverCardRemindDialog.show();
                break;
            case PERMISSION_FACE_CODE://有人脸识别相机权限了
                // The liveness step requires the same conditions as checkSubmitButton, so it is
                // blocked even if the button was enabled before a later read cleared the data.
                if (idCardInfo == null || driverCardInfo == null ||
                        TextUtils.isEmpty(idCardInfo.getNum()) || TextUtils.isEmpty(idCardInfo.getName())) {
                    ToastUtil.showShortCenter("身份证信息未完全识别, 请重新拍摄身份证");
                } else {
                    startActivityForResult(new Intent(this, OffLineFaceLivenessActivity.class), OFFLINE_FACE_LIVENESS_REQUEST);
                }
                break;
        }
    }

    /**
     * 判断Camera相机权限申请
     */
    private void checkCameraPermission(final int permissionClickCode) {
        // If camera access is already granted, the action runs at once. Otherwise a popup asks
        // first, and only its confirm button starts the permission request.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            setHasPermissionClick(permissionClickCode);
        } else {
            new XPopup.Builder(this)
                    .asConfirm("权限申请", "您未授予相机权限，请授予相机权限，进行身份认证，否则无法正常使用。", "暂不", "去设置", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            XXPermissions.with(Act_RealNameAuth.this)
                                    .permission(Manifest.permission.CAMERA)//      必须指定权限
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            // The action runs only when every requested permission
                                            // is granted. A partial grant does nothing.
                                            if (allGranted) {
                                                setHasPermissionClick(permissionClickCode);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                            // A permanent denial sends the user to the system
                                            // permission page. An ordinary denial does nothing, so
                                            // the user can tap the button again to be asked again.
                                            if (doNotAskAgain) {
                                                ToastUtil.showShortBottom("被永久拒绝授权，请手动授予权限.");
                                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                                XXPermissions.startPermissionActivity(Act_RealNameAuth.this, permissions);
                                            }
                                        }
                                    });
                        }
                    }, null, false)
                    .show();
        }
    }

}
