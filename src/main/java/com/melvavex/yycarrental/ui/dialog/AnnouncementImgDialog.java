/*
 * Shows an announcement picture in a modal dialog that the user can leave through the close button
 * or, when a link exists, by tapping the picture. The constructor stores the announcement.
 * onCreate inflates the layout, blocks back-key and outside-touch cancel, and then initViews binds
 * the picture and both click handlers. Each feature reads announcementInfo.getData() at the moment
 * it is used and is skipped when the entity, its data or the relevant URL is missing.
 */
package com.melvavex.yycarrental.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.entity.AnnouncementInfoEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnnouncementImgDialog extends Dialog {

    private Context context;
    /**
     * May be null; every use checks it and its data before reading a URL.
     */
    private AnnouncementInfoEntity announcementInfo = null;

    public AnnouncementImgDialog(Context context, AnnouncementInfoEntity announcementInfo) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.announcementInfo = announcementInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_activity_show);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        ImageView closeBtn = (ImageView) findViewById(R.id.dialog_mainActivityShow_closeBtn);
        ImageView imageView = (ImageView) findViewById(R.id.dialog_mainActivityShow_img);

        // With no picture URL nothing is loaded, and the image view keeps whatever the layout
        // gives it.
        if (announcementInfo != null && announcementInfo.getData() != null &&
                !TextUtils.isEmpty(announcementInfo.getData().getPictureUrl())) {
            ImageOptions options = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.mipmap.announcement_default_img)//加载中默认显示图片
                    .setFailureDrawableId(R.mipmap.announcement_default_img)//加载失败后默认显示图片
                    .build();
            // xUtils loads the converted URL into the view asynchronously, showing the default
            // picture while loading and again if loading fails.
            x.image().bind(imageView,
                    CommonUtils.picUrlConversion(announcementInfo.getData().getPictureUrl()), options);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a link URL the tap is ignored and the dialog stays open.
                if (announcementInfo != null && announcementInfo.getData() != null &&
                        !TextUtils.isEmpty(announcementInfo.getData().getLinkUrl())){
                    JumpActController.jumpWebViewActivity(context,
                            CommonUtils.picUrlConversion(announcementInfo.getData().getLinkUrl()));
                    dismiss();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
