/*
 * Shows the signed-in user's account details and lets each row open an editor, change the avatar,
 * or bind a WEIXIN or QQ account. Every onStart fetches the user through AccountManager and fills
 * the rows in updateViews. Changing the avatar runs in this order: checkPermission, the picker
 * dialog, the camera or gallery, and the system crop screen; onActivityResult then decodes the
 * cropped file and uploadHeadImg posts it. Unbound accounts go through umAuthListener and
 * getThirdAuthBindData, while bound rows fetch details with getThirdAuthInfoData and open the
 * unbind screen. Each successful upload or bind calls onStart again to refresh the rows.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.CircleImageView;
import com.melvavex.yycarrental.entity.ThirdAuthInfoEntity;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.PicSelectDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.MyFileUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * 账号信息界面
 */

public class Act_AccountInfo extends BaseActivity implements View.OnClickListener, PicSelectDialog.OnPicSelectClickListener {


    /**
     * Shared by the user-info refresh and all three network requests below, which are given it as
     * their progress dialog, so it must exist before onStart runs; initViews in onCreate creates
     * it first.
     */
    private LoadingDialog loadingDialog;

    /**
     * Assigned once in initViews and rewritten only by updateViews, so they show whatever the last
     * successful user fetch returned.
     */
    private CircleImageView headImg;
    private TextView nickName, email, phoneNum, industry, profession, wxAuthSec, qqAuthSec;

    //图片选择dialog
    private PicSelectDialog picSelectDialog;
    //图片选择裁剪相关变量
    private static final int CODE_GALLERY_REQUEST = 176, CODE_CAMERA_REQUEST = 177,
            CODE_RESULT_REQUEST = 178;
    private static final String IMAGE_FILE_NAME = "yoyo_head_img.jpg";
    /**
     * Square output in pixels, matching the 1:1 aspect ratio set in cropRawPhoto.
     */
    private static final int output_X = 240, output_Y = 240;//裁剪输出尺寸
    /**
     * Passed to MyFileUtils.getDefaultFile to name the camera capture file; onActivityResult uses
     * the same name again so the crop step reads the photo the camera wrote.
     */
    private static final String NoCropImgMiddleName = "NoCrop";
    /**
     * Names the file the crop screen writes to and that setImageToHeadView later decodes, so both
     * places depend on this one value.
     */
    private static final String CropedImgMiddleName = "Croped";

    //第三方登陆（微信、QQ）
    private LoadingDialog thirdLoginDialog = null;
    /**
     * Receives the result of getPlatformInfo for both WEIXIN and QQ; each callback reads
     * thirdLoginDialog without a null check, so authorisation may only start after initViews has
     * run.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调，个性化定制二次确认的时候可以用到
            if (!thirdLoginDialog.isShowing()) {
                // Guarded so a repeated start callback does not show the same dialog a second
                // time.
                thirdLoginDialog.show();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.w("bbbbbplatform", "platform:" + platform);
            // Each end callback (complete, error, cancel) closes the dialog before doing anything
            // else, so the spinner does not outlive the authorisation attempt.
            if (thirdLoginDialog.isShowing()) {
                thirdLoginDialog.dismiss();
            }
            // Only a non-empty uid counts as a usable authorisation; when one is present, the
            // name, icon URL and openid are read as they are, possibly null, and passed on to the
            // bind request.
            if (!TextUtils.isEmpty(data.get("uid"))) {
                String identifier = data.get("uid");//第三方授权后返回的uid
                String name = data.get("name");//第三方授权后返回的网民的昵称
                String headPicPath = data.get("iconurl");//第三方授权后返回的网民的头像路径
                String openId = data.get("openid");//第三方授权后返回的网民的唯一码
                // Binding happens on the server for the current userId; the rows only change after
                // that request succeeds and onStart reloads the user.
                getThirdAuthBindData(platform, identifier, headPicPath, name, openId);
            } else {
                // Without a uid nothing is sent; a toast names the platform, and any other
                // platform value ends silently.
                if (platform == SHARE_MEDIA.QQ) {
                    ToastUtil.showShortCenter("未获取到QQ授权信息");
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    ToastUtil.showShortCenter("未获取到微信授权信息");
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            if (thirdLoginDialog.isShowing()) {
                thirdLoginDialog.dismiss();
            }
            // The throwable's own message becomes the toast text.
            ToastUtil.showShortCenter(t.getMessage());
        }

        // Cancelling only closes the dialog and shows a platform-specific toast; no request is
        // made.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (thirdLoginDialog.isShowing()) {
                thirdLoginDialog.dismiss();
            }
            if (platform == SHARE_MEDIA.WEIXIN) {
                ToastUtil.showShortCenter("您已取消微信授权");
            } else if (platform == SHARE_MEDIA.QQ) {
                ToastUtil.showShortCenter("您已取消QQ授权");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_account_info);
        initViews();
        // Constant.changePhoneNumTipsData acts as a shared cache, so the tips are fetched only
        // while it is still null, with no dialog or callback because nothing on this screen waits
        // for them.
        if (Constant.changePhoneNumTipsData == null) {
            AccountManager.getInstance().getChangePhoneNumTipsData(null, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so edits made in the nickname, email, industry,
        // profession or unbind screens show up without extra wiring; uploadHeadImg and
        // getThirdAuthBindData reuse this by calling onStart directly.
        AccountManager.getInstance().updateUserInfo(loadingDialog, new AccountManager.AccountCommonCallBack() {
            @Override
            public void doFailure() {
                ToastUtil.showShortCenter("获取用户信息失败");
            }

            @Override
            public void doSuccess() {
                // Reads the freshly cached user back from AccountManager rather than from the
                // callback; if it is null the rows keep their previous text.
                UserInfoEntity.Data.User user = AccountManager.getInstance().getUserInfo();
                if (user != null) {
                    updateViews(user);
                }
            }
        });
    }

    /**
     * Binds each row's click to onClick and keeps the value TextViews; it must run before onStart
     * because updateViews writes into these fields.
     */
    private void initViews() {
        ((TextView) this.findViewById(R.id.titleBar_title)).setText("账号信息");

        // All three dialogs are created here, before any listener can fire, because the click
        // handlers, umAuthListener and the network callbacks use them without null checks.
        loadingDialog = new LoadingDialog(this);
        thirdLoginDialog = new LoadingDialog(this);
        picSelectDialog = new PicSelectDialog(this);
        // Routes the picker's camera and gallery buttons to OnFromCameraClick and
        // OnFromPictureClick.
        picSelectDialog.setOnPicSelectClickListener(this);

        ((RelativeLayout) this.findViewById(R.id.accountInfo_headImgBtn)).setOnClickListener(this);
        headImg = (CircleImageView) this.findViewById(R.id.accountInfo_headImg);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_nickNameBtn)).setOnClickListener(this);
        nickName = (TextView) this.findViewById(R.id.accountInfo_nickName);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_emailBtn)).setOnClickListener(this);
        email = (TextView) this.findViewById(R.id.accountInfo_email);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_phoneNumBtn)).setOnClickListener(this);
        phoneNum = (TextView) this.findViewById(R.id.accountInfo_phoneNum);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_industryBtn)).setOnClickListener(this);
        industry = (TextView) this.findViewById(R.id.accountInfo_industry);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_professionBtn)).setOnClickListener(this);
        profession = (TextView) this.findViewById(R.id.accountInfo_profession);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_wxAuthBtn)).setOnClickListener(this);
        wxAuthSec = (TextView) this.findViewById(R.id.accountInfo_wxAuthSec);
        ((RelativeLayout) this.findViewById(R.id.accountInfo_qqAuthBtn)).setOnClickListener(this);
        qqAuthSec = (TextView) this.findViewById(R.id.accountInfo_qqAuthSec);

    }

    /**
     * Fills every row from the given user; only the avatar load is asynchronous.
     */
    private void updateViews(UserInfoEntity.Data.User user) {
        //头像
        if (!TextUtils.isEmpty(user.getPortrait())) {
            // The portrait value is first converted by CommonUtils.picUrlConversion and then
            // loaded asynchronously by the xUtils image loader; only success touches the view, so
            // on error or cancel the old image stays.
            x.image().loadDrawable(CommonUtils.picUrlConversion(user.getPortrait()),
                    null, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            headImg.setImageDrawable(drawable);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
        //昵称
        nickName.setText(user.getNickName());
        //邮箱
        if (TextUtils.isEmpty(user.getEmail())) {
            // An empty field shows a gray prompt and a filled one its value in black; industry and
            // profession do the same, and the auth rows use black for bound and gray for unbound.
            email.setText("请输入");
            email.setTextColor(ContextCompat.getColor(this, R.color.textgray));
        } else {
            email.setText(user.getEmail());
            email.setTextColor(ContextCompat.getColor(this, R.color.textblack));
        }
        //手机号
        if (!TextUtils.isEmpty(user.getMobile())) {
            // Only 11-character numbers are masked and any other length is shown in full; an empty
            // mobile leaves the row's previous text.
            if (user.getMobile().length() == 11) {
                StringBuilder temp = new StringBuilder(user.getMobile());
                // Replaces characters 3 to 6, so 12345678901 becomes 123****8901.
                temp.replace(3, 7, "****");
                phoneNum.setText(temp.toString());
            } else {
                phoneNum.setText(user.getMobile());
            }
        }
        //行业
        if (TextUtils.isEmpty(user.getBusinessName())) {
            industry.setText("请选择");
            industry.setTextColor(ContextCompat.getColor(this, R.color.textgray));
        } else {
            industry.setText(user.getBusinessName());
            industry.setTextColor(ContextCompat.getColor(this, R.color.textblack));
        }
        //职业
        if (TextUtils.isEmpty(user.getJobName())) {
            profession.setText("请选择");
            profession.setTextColor(ContextCompat.getColor(this, R.color.textgray));
        } else {
            profession.setText(user.getJobName());
            profession.setTextColor(ContextCompat.getColor(this, R.color.textblack));
        }
        //微信授权
        if (user.isWxAuth()) {
            wxAuthSec.setText("已授权");
            wxAuthSec.setTextColor(ContextCompat.getColor(this, R.color.textblack));
        } else {
            wxAuthSec.setText("未授权");
            wxAuthSec.setTextColor(ContextCompat.getColor(this, R.color.textgray));
        }
        //QQ授权
        if (user.isQqAuth()) {
            qqAuthSec.setText("已授权");
            qqAuthSec.setTextColor(ContextCompat.getColor(this, R.color.textblack));
        } else {
            qqAuthSec.setText("未授权");
            qqAuthSec.setTextColor(ContextCompat.getColor(this, R.color.textgray));
        }
    }

    /**
     * 从相机中选择图片
     */
    private void choseHeadImageFromCamera() {
        // Captures a photo for the avatar; the result comes back to onActivityResult under
        // CODE_CAMERA_REQUEST.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (CommonUtils.hasSdcard()) {
            // The output location is set only when CommonUtils.hasSdcard() is true. Below Android
            // 7.0 a plain file Uri goes to the camera app; from 7.0 on, file Uris may not be
            // shared with other apps, so a FileProvider content Uri with a read grant is used
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(MyFileUtils.getDefaultFile(NoCropImgMiddleName)));
            } else {
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared in the app manifest, and
                // onActivityResult builds the same Uri with the same authority and file name.
                Uri uri = FileProvider.getUriForFile(this, "com.melvavex.yycarrental.fileprovider", MyFileUtils.getDefaultFile(NoCropImgMiddleName));
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }

        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * 从相册中选择图片
     */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_PICK);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * 剪切原始图片
     *
     * @param uri 图片的uri
     */
    public void cropRawPhoto(Uri uri) {

        // Uses the system crop action to produce a 1:1 square of output_X by output_Y pixels in
        // JPEG, written to the Croped file through the output extra so setImageToHeadView can
        // decode it from disk.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 the input may be a FileProvider content Uri, so the crop app must
            // be granted read access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 设置数据uri和类型为图片类型
        intent.setDataAndType(uri, "image/*");
        // 显示View为可裁剪的
        intent.putExtra("crop", "true");
        // 裁剪区域的宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后的视图宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output target is a file Uri whatever the Android version.
        intent.putExtra("output", Uri.fromFile(MyFileUtils.getDefaultFile(CropedImgMiddleName)));
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    @Override
    public void OnFromCameraClick() {
        choseHeadImageFromCamera();
    }

    @Override
    public void OnFromPictureClick() {
        choseHeadImageFromGallery();
    }


    /**
     * 上传头像
     *
     * @param headBitmap 头像
     */
    private void uploadHeadImg(Bitmap headBitmap) {
        // The user id goes in as a URL parameter and the encoded bitmap bytes as the part named
        // file.
        HashMap<String, String> urlPars = new HashMap<String, String>();
        urlPars.put("userId", AccountManager.getInstance().getUserId());

        HashMap<String, byte[]> pars = new HashMap<String, byte[]>();
        pars.put("file", CommonUtils.getBitmapByte(headBitmap));

        // Uses the postRequest overload that also takes byte parts.
        HttpRequestManager.postRequest(null, URLConstant.UPDATE_HEAD_IMG,
                urlPars, null, pars, 0, null,
                new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorCode, String errorNo, String errorMsg) {
                        ToastUtil.showShortCenter(errorMsg);
                    }

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        // Re-runs onStart so the user info, and with it the avatar, is fetched
                        // again from the server.
                        Act_AccountInfo.this.onStart();
                    }
                });
    }

    /**
     * 设置头像
     */
    private void setImageToHeadView() {
        try {
            // Reads back the file the crop screen wrote; a null bitmap means it was missing or not
            // decodable, and both that case and any exception show the same retry toast.
            File file = MyFileUtils.getDefaultFile(CropedImgMiddleName);
            Bitmap headBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (headBitmap != null) {
                uploadHeadImg(headBitmap);
            } else {
                ToastUtil.showShortCenter("设置头像失败，请重试。");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.showShortCenter("设置头像失败，请重试。");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded before the cancel check so the share library still sees cancelled results for
        // its own authorisation flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick, capture or crop stops the chain here, so no later step runs.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        Uri originalUri;
        switch (requestCode) {
            // Gallery result: the chosen picture goes straight to cropping.
            case CODE_GALLERY_REQUEST:
                originalUri = intent.getData();
                cropRawPhoto(originalUri);
                break;
            case CODE_CAMERA_REQUEST:
                // Camera result: the photo is read back from the NoCrop file, with the same Uri
                // scheme used when the capture started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    cropRawPhoto(Uri.fromFile(MyFileUtils.getDefaultFile(NoCropImgMiddleName)));
                } else {
                    Uri uri = FileProvider.getUriForFile(this, "com.melvavex.yycarrental.fileprovider", MyFileUtils.getDefaultFile(NoCropImgMiddleName));
                    cropRawPhoto(uri);
                }
                break;
            // Crop result: the cropped file is decoded and uploaded.
            case CODE_RESULT_REQUEST:
                setImageToHeadView();
                break;
            default:
                break;
        }

    }

    /**
     * Binds the authorised account to the current user. identityType is 1 for WEIXIN and 2 for QQ,
     * the same codes onClick passes to getThirdAuthInfoData; openId is sent only for WEIXIN, and
     * only when it is non-empty.
     */
    private void getThirdAuthBindData(SHARE_MEDIA platform, String identifier, String headPicPath, String name, String openId) {
        HashMap<String, String> urlPars = new HashMap<String, String>();
        urlPars.put("userId", AccountManager.getInstance().getUserId());
        if (platform == SHARE_MEDIA.WEIXIN) {
            urlPars.put("identityType", "1");
            if (!TextUtils.isEmpty(openId)) {
                urlPars.put("openId", openId);
            }
        } else if (platform == SHARE_MEDIA.QQ) {
            urlPars.put("identityType", "2");
        }
        urlPars.put("identifier", identifier);
        urlPars.put("headPicPath", headPicPath);
        urlPars.put("nickName", name);

        HttpRequestManager.postRequest(URLConstant.THIRDAUTH_ACCOUNT_BIND,
                urlPars, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorCode, String errorNo,
                                          String errorMsg) {
                        ToastUtil.showShortCenter(errorMsg);
                    }

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        // Reloads the user so the WEIXIN or QQ row switches to its bound state.
                        Act_AccountInfo.this.onStart();
                    }
                });
    }

    /**
     * Fetches the stored third-party nickname and head picture for authType 1 (WEIXIN) or 2 (QQ)
     * and opens the unbind screen with them.
     */
    private void getThirdAuthInfoData(final int authType) {

        HashMap<String, String> urlPars = new HashMap<String, String>();
        urlPars.put("userId", AccountManager.getInstance().getUserId());
        urlPars.put("identityType", authType + "");

        HttpRequestManager.postRequest(URLConstant.THIRDAUTH_ACCOUNT_GETINFO,
                urlPars, new NetWorkCallBack<ThirdAuthInfoEntity>(
                        ThirdAuthInfoEntity.class) {
                    @Override
                    public Dialog getDialog() {
                        return loadingDialog;
                    }

                    @Override
                    public void doFailure(int errorCode, String errorNo,
                                          String errorMsg) {
                        ToastUtil.showShortCenter(errorMsg);
                    }

                    @Override
                    public void doSuccess(ThirdAuthInfoEntity entity) {
                        // A success without a data payload is treated as a failure and opens
                        // nothing.
                        if (entity.getData() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("authType", authType);
                            bundle.putString("thirdAuthNickName", entity.getData().getNickName());
                            bundle.putString("thirdAuthHeadUrl", entity.getData().getHeadPicPath());
                            JumpActController.jumpActivity(Act_AccountInfo.this,
                                    "ThirdAuthUnBindActivity", bundle);
                        } else {
                            ToastUtil.showShortCenter("获取授权信息失败，请重试");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // A new bundle is made for each click. The user comes from the AccountManager cache, so
        // until the first fetch succeeds it may be null, and then every row except avatar and
        // phone number does nothing.
        Bundle bundle = new Bundle();
        UserInfoEntity.Data.User user = AccountManager.getInstance().getUserInfo();
        switch (v.getId()) {
            /**
             * 头像
             */
            case R.id.accountInfo_headImgBtn:
                // Changing the avatar needs storage and camera permissions; the picker opens only
                // once they are granted.
                checkPermission();
                break;
            /**
             * 昵称
             */
            case R.id.accountInfo_nickNameBtn:
                if (user != null) {
                    // Nickname and email share one editor, told apart by modifytype, with the
                    // current value passed as oldstring.
                    bundle.putString("modifytype", "nickname");
                    bundle.putString("oldstring", user.getNickName());
                    JumpActController.jumpActivity(this, "ModifyNickNameAndEmailActivity", bundle);
                }
                break;
            /**
             * 邮箱
             */
            case R.id.accountInfo_emailBtn:
                if (user != null) {
                    bundle.putString("modifytype", "email");
                    bundle.putString("oldstring", user.getEmail());
                    JumpActController.jumpActivity(this, "ModifyNickNameAndEmailActivity", bundle);
                }
                break;
            /**
             * 更换手机号码
             */
            case R.id.accountInfo_phoneNumBtn:
                // Opens with no extras and without needing the cached user.
                JumpActController.jumpActivity(this, "ModifyPhoneNumTipsActivity", null);
                break;
            /**
             * 行业
             */
            case R.id.accountInfo_industryBtn:
                if (user != null) {
                    // Industry and profession share one editor, told apart by modifyType, with the
                    // current code passed as a string in dictcode.
                    bundle.putString("modifyType", "industry");
                    bundle.putString("dictcode", String.valueOf(user.getBusiness()));
                    JumpActController.jumpActivity(this, "ModifyIndustryAndProfessionActivity", bundle);
                }
                break;
            /**
             * 职业
             */
            case R.id.accountInfo_professionBtn:
                if (user != null) {
                    bundle.putString("modifyType", "profession");
                    bundle.putString("dictcode", String.valueOf(user.getJob()));
                    JumpActController.jumpActivity(this, "ModifyIndustryAndProfessionActivity", bundle);
                }
                break;
            /**
             * 微信授权
             */
            case R.id.accountInfo_wxAuthBtn:
                if (user != null) {
                    // A bound account opens its details for unbinding. An unbound one starts
                    // authorisation only when the app is installed, and the result arrives in
                    // umAuthListener.
                    if (user.isWxAuth()) {
                        getThirdAuthInfoData(1);
                    } else {
                        if (UMShareAPI.get(this).isInstall(Act_AccountInfo.this, SHARE_MEDIA.WEIXIN)) {
                            UMShareAPI.get(Act_AccountInfo.this).getPlatformInfo(Act_AccountInfo.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                        } else {
                            ToastUtil.showShortCenter("微信未安装，授权失败");
                        }
                    }
                }
                break;
            /**
             * QQ授权
             */
            case R.id.accountInfo_qqAuthBtn:
                if (user != null) {
                    if (user.isQqAuth()) {
                        getThirdAuthInfoData(2);
                    } else {
                        if (UMShareAPI.get(this).isInstall(Act_AccountInfo.this, SHARE_MEDIA.QQ)) {
                            UMShareAPI.get(Act_AccountInfo.this).getPlatformInfo(Act_AccountInfo.this, SHARE_MEDIA.QQ, umAuthListener);
                        } else {
                            ToastUtil.showShortCenter("QQ未安装，授权失败");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onTitleBackClick(View v) {
        finish();
    }

    /**
     * 检测权限是否全部获取，若没有全部获取则提权
     */
    private void checkPermission() {
        // If all three permissions are already granted the picker opens directly; otherwise a
        // confirm popup explains why before the system request.
        if (XXPermissions.isGranted(this, Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)) {
            picSelectDialog.show();
        } else {
            new XPopup.Builder(this)
                    .asConfirm("权限申请", "授予相机、存储权限，进行头像的修改，为确保您的功能正常使用请授予权限!",
                            "暂不",
                            "", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    XXPermissions.with(Act_AccountInfo.this)
                                            .permission(Permission.READ_EXTERNAL_STORAGE,
                                                    Permission.WRITE_EXTERNAL_STORAGE,
                                                    Permission.CAMERA)
                                            .request(new OnPermissionCallback() {

                                                @Override
                                                public void onGranted(List<String> permissions,
                                                                      boolean all) {
                                                    // A partial grant only shows a toast; the picker
                                                    // opens only when all requested permissions are
                                                    // granted.
                                                    if (all) {
                                                        picSelectDialog.show();
                                                    } else {
                                                        ToastUtil.showShortBottom("获取部分权限成功，但部分权限未正常授予");
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions,
                                                                     boolean never) {
                                                    // After a permanent denial the app's permission
                                                    // settings page is opened so the user can grant
                                                    // access by hand; an ordinary denial does nothing.
                                                    if (never) {
                                                        ToastUtil.showShortBottom("被永久拒绝授权，请手动授予权限.");
                                                        //跳转授权页面
                                                        XXPermissions.startPermissionActivity(Act_AccountInfo.this, permissions);
                                                    }

                                                }
                                            });
                                }
                            }, null, false)
                    .show();
        }
    }

    /**
     * 删除头像临时图片
     */
    public void deleteCarImage() {
        // Deletes the "YoYoHead_" temporary images from MelvaVexPic on external storage, or from
        // the app's files folder when there is no card.
        File fileDir;
        if (CommonUtils.hasSdcard()) {
            fileDir = new File(Environment.getExternalStorageDirectory(), "/MelvaVexPic/");

        } else {
            fileDir = getFilesDir();
        }
        if (fileDir.exists()) {
            if (fileDir.isDirectory()) {
                String[] s = fileDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("YoYoHead_");
                    }
                });
                // File.list returns null on an I/O error, and then nothing is deleted.
                if (s == null) {
                    return;
                }
                for (String selectOnePoiFileName : s) {
                    File selectOnePoiFile = new File(fileDir,
                            selectOnePoiFileName);
                    // The result of delete is ignored, so a file that cannot be removed is simply
                    // left in place.
                    selectOnePoiFile.delete();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share library's hold on this activity, then clears the temporary head
        // images.
        UMShareAPI.get(this).release();
        deleteCarImage();
    }
}
