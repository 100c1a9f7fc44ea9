/*
 * Shows the signed-in user's profile screen (avatar, account label, remaining SMS count, version
 * and language) and routes taps to recharge, web pages, feedback, upgrade checks, password change
 * and logout. On creation it fills the label from the cached "user_account" preference, then two
 * UserApi requests refresh the label, avatar and SMS count when they answer. A new avatar comes
 * from an inner bottom-sheet dialog; onActivityResult chains a gallery pick or camera capture into
 * a crop with request code 803, then shows and uploads the result. Logout runs through the
 * confirmation dialog callback, and an event bus message with code 8 reloads the SMS count.
 */
package com.smart.ezlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.smart.ezlife.R;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.UserApi;
import com.smart.ezlife.config.ServerConfig;
import com.smart.ezlife.config.WebUrls;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.ProfileData;
import com.smart.ezlife.data.model.RemainderSmsCountData;
import com.smart.ezlife.dialog.LanguageSelectDialog;
import com.smart.ezlife.format.ClickThrottle;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.CameraHelper;
import com.smart.framework.util.PreferenceHelper;
import com.smart.framework.util.UpgradeManager;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends EventActivity implements View.OnClickListener {
    private SimpleDraweeView headImageView;
    private TextView phoneNumberTv;
    private KeyValueView versionView;
    private KeyValueView languageView;
    private KeyValueView logoutView;
    /**
     * Kept so that a tap on the avatar opens no second sheet while one is still showing.
     */
    private HeadPortraitDialog headDialog;
    /**
     * Shared by every request this screen makes: profile load, SMS count, profile edits and
     * logout.
     */
    private UserApi profilePresenter;
    /**
     * Holds the latest cropped avatar; the previous one is recycled when a new crop arrives, so
     * only one such bitmap is kept here.
     */
    private Bitmap headBitmap;
    private TextView remainderSmsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_profile);
        profilePresenter = new UserApi(this);
        initViews();
        // Both requests answer asynchronously; until then the label shows the cached account set
        // below, which loadUserInfo later overwrites.
        loadUserInfo();
        loadRemainderSms();
        versionView.setValue(UpgradeManager.getVersionName(this));
        String languageValue = getResources().getString(R.string.current_language);
        languageView.setValue(languageValue);
        // Cached by an earlier loadUserInfo call, so the label is filled before the network
        // answers; an empty value leaves the label untouched.
        String account = PreferenceHelper.getString("user_account");
        if (!TextUtils.isEmpty(account)) {
            phoneNumberTv.setText(account);
        }
    }

    private void initViews() {
        headImageView = findViewById(R.id.user_head_imv);
        phoneNumberTv = findViewById(R.id.user_phone_number);
        remainderSmsTv = findViewById(R.id.remainder_sms_tv);
        languageView = findViewById(R.id.my_language_btn);
        versionView = findViewById(R.id.my_version_btn);
        logoutView = findViewById(R.id.my_logout_btn);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.user_head_imv:
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // A new sheet is built only when none exists or the last one is no longer showing,
                // so repeated taps don't stack dialogs.
                if (headDialog == null || !headDialog.isShowing()) {
                    headDialog = new HeadPortraitDialog(this);
                    headDialog.show();

                    Window win = headDialog.getWindow();
                    // Anchors the sheet to the bottom at full screen width and 30% of screen
                    // height; on a 1080 by 1920 display that is 1080 by 576 pixels, the int cast
                    // dropping any fraction.
                    win.setGravity(Gravity.BOTTOM);
                    win.setWindowAnimations(R.style.mystyle); // 设置窗口的动画效果
                    Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                    WindowManager.LayoutParams p = headDialog.getWindow()
                            .getAttributes(); //获取对话框当前的参数值
                    p.width = d.getWidth(); //宽度设置为屏幕宽度
                    p.height = (int)(d.getHeight() * 0.3);
                    headDialog.getWindow().setAttributes(p); //设置生效
                }

                break;
            case R.id.recharge_now_tv:
                startActivityWithTitle(SmsRechargeMainActivity.class);
                break;
            case R.id.my_terms_btn:
                Intent intent0 = new Intent(this, WebActivity.class);
                intent0.putExtra("url", WebUrls.TERMS_URL);
                startActivity(intent0);
                break;
            case R.id.my_faqs_btn:
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", WebUrls.faqUrl);
                startActivity(intent1);
                break;
            case R.id.my_language_btn:
                // The key chosen in the dialog is handed to updateLanguage, which sends it to the
                // server.
                new LanguageSelectDialog(this, this::updateLanguage).show();
                break;
            case R.id.my_feedback_btn:
                startActivityWithTitle(FeedbackActivity.class);
                break;
            case R.id.my_version_btn:
                UpgradeManager.startCheck(this, true, true);
                break;
            case R.id.my_logout_btn:
                // Confirming this dialog lands in onDialogConfirm, which starts the logout
                // request.
                showConfirmDialog(R.id.my_logout_btn, getResources().getString(R.string.profile_logout_exit));
                break;
            case R.id.change_pwd_btn:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    /**
     * Sends the key as the "language" field with true as the first flag, whereas updateProfile
     * passes false; neither callback acts on the result.
     */
    private void updateLanguage(String key) {
        profilePresenter.modifyUserInfo(true, "language", key, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData baseData) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Fetches the profile, sets the avatar from the resolved head-image path and fills the label,
     * preferring email over phone number.
     */
    private void loadUserInfo() {
        profilePresenter.getUserInfo(new ResultCallback<ProfileData>() {
            @Override
            public void onSuccess(ProfileData data) {
                if (data != null && data.isSuccess()) {
                    ProfileData.ProfileBean userData = data.getData();
                    headImageView.setImageURI(ServerConfig.resolveUrl(userData.getHeadImg()));
                    if (!TextUtils.isEmpty(userData.getEmail())) {
                        phoneNumberTv.setText(userData.getEmail());
                    } else {
                        phoneNumberTv.setText(userData.getPhoneNum());
                    }
                    // The cached account uses the opposite order: phone number first, email only
                    // when the phone is empty. With both set, the label shows the email while
                    // "user_account" stores the phone number.
                    if (!TextUtils.isEmpty(data.getData().getPhoneNum())) {
                        PreferenceHelper.putString("user_account", data.getData().getPhoneNum());
                    } else {
                        PreferenceHelper.putString("user_account", data.getData().getEmail());

                    }
                } else {
                    // An unsuccessful reply shows a toast keyed by its code; a null reply uses
                    // code 0.
                    if (data != null) {
                        ToastUtils.show(getApplicationContext(), data.getCode());
                    } else {
                        ToastUtils.show(getApplicationContext(), 0);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(errorMsg, getApplicationContext());
            }
        });
    }

    private void loadRemainderSms() {
        profilePresenter.getRemainderSmsCount(new ResultCallback<RemainderSmsCountData>() {
            @Override
            public void onSuccess(RemainderSmsCountData data) {
                if (data != null && data.isSuccess()) {
                    // The + "" turns the count into text for the format argument, e.g. 25 becomes
                    // "25".
                    remainderSmsTv.setText(getResources().getString(R.string.profile_remainder_sms_count, data.getData().getRemainderSmsCount() + ""));
                } else {
                    // A null or unsuccessful reply shows "--" in place of the count; a network
                    // failure leaves the text as it was.
                    remainderSmsTv.setText(getResources().getString(R.string.profile_remainder_sms_count, "--"));
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Uploads one profile field; here it is used only for the avatar, sent as Base64 under "head".
     * Success toasts the server message, otherwise the error code or message is shown.
     */
    private void updateProfile(String key, final String value) {
        profilePresenter.modifyUserInfo(false, key, value, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData data) {
                if (data != null && data.isSuccess()) {
                    ToastUtils.show(data.getMsg(), getApplicationContext());
                } else {
                    if (data != null) {
                        ToastUtils.show(getApplicationContext(), data.getCode());
                    } else {
                        ToastUtils.show(getApplicationContext(), 0);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(errorMsg, getApplicationContext());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this branch reads the image; the 801 and 802 branches just forward their image into
        // a crop started with 803, whose result comes back here.
        if (requestCode == 803) { // 裁剪完成
            // A cancelled crop leaves the file of an earlier crop, which is not read.
            Bitmap bitmap = resultCode == RESULT_OK ? CameraHelper.loadCameraBitmap(this) : null;
            if (bitmap != null) {
                // The previous avatar bitmap is recycled before the reference is replaced, freeing
                // its pixels.
                if (headBitmap != null && !headBitmap.isRecycled()) {
                    headBitmap.recycle();
                }
                headBitmap = bitmap;
                // Encoded from the bitmap returned by CameraHelper, before the file check below.
                String headBase64 = PreferenceHelper.bitmapToBase64(headBitmap);

                // The crop output is read from one fixed path, so every crop yields the same file
                // URI.
                File file = new File(CameraHelper.IMAGE_DIR + "camera_file" + ".jpg");

                // If the file is missing, the new bitmap is already held in headBitmap but nothing
                // is shown or uploaded.
                if (!file.exists()) {
                    ToastUtils.show(R.string.select_pic_fail, this);
                    return;
                }
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // Because the URI never changes, Fresco would serve its cached copy of an earlier
                // crop; evicting the URI from memory and disk caches makes the view decode the new
                // file.
                imagePipeline.evictFromMemoryCache(uri);
                imagePipeline.evictFromDiskCache(uri);
                imagePipeline.evictFromCache(uri);
                headImageView.setImageURI(uri);

                updateProfile("head", headBase64);
            } else {
                ToastUtils.show(R.string.select_pic_fail, this);
            }
        } else if (requestCode == 801) { // 相册选图
            if (resultCode == RESULT_OK) {
                // Gallery pick: the returned content URI is cropped, and the crop result returns
                // with code 803.
                startActivityForResult(CameraHelper.buildCropIntent(
                        data.getData(), 0, 0, 0, 0), 803);
            } else {
                ToastUtils.show(R.string.select_pic_fail, this);
            }
        } else if (requestCode == 802) { // 拍照
            if (resultCode == RESULT_OK) {
                // Camera capture: the photo sits in the camera file, so that file's URI is cropped
                // rather than anything in the result intent.
                startActivityForResult(CameraHelper.buildCropIntent(
                        CameraHelper.getCameraFileUri(), 0, 0, 0, 0), 803);
            } else {
                ToastUtils.show(R.string.select_pic_fail, this);
            }
        }
    }

    @Override
    public void onDialogConfirm(int id) {
        profilePresenter.loginOut(new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData data) {
                if (data != null && data.isSuccess()) {
                    // Local session state is cleared only after the server confirms logout; a
                    // failed logout keeps the token and cached account.
                    PreferenceHelper.clearToken();
                    PreferenceHelper.removePref("user_account");
                    XGPushManager.cancelAllNotifaction((getApplicationContext()));
                    goToLogin();
                    // Push registration is repeated with the account argument "*" after moving to
                    // the login screen.
                    XGPushManager.registerPush(getApplication().getApplicationContext(), "*");
                } else {
                    if (data != null) {
                        ToastUtils.show(getApplication(), data.getCode());
                    } else {
                        ToastUtils.show(getApplication(), 0);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(errorMsg, getApplicationContext());
            }
        });
    }

    /**
     * Delivered on the main thread, so the reload may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThreadSub(MessageEvent event) {
        int action = event.getCode();
        // Only code 8 triggers a reload; every other code is ignored.
        if (action == 8) { // 刷新剩余短信数
            loadRemainderSms();
        }
    }

    /**
     * Inner class so its buttons can pass the enclosing activity to CameraHelper; each action is
     * skipped when ClickThrottle reports a fast click, and picking or capturing dismisses the
     * sheet after starting.
     */
    class HeadPortraitDialog extends Dialog implements View.OnClickListener {
        private LinearLayout albumLayout;
        private LinearLayout shutDownLayout;
        private LinearLayout photographLayout;

        public HeadPortraitDialog(Context context) {
            super(context, R.style.popupDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_set_head_portrait);

            initViews();
        }

        private void initViews() {
            shutDownLayout = findViewById(R.id.shut_down_this);
            albumLayout = findViewById(R.id.photo_album_ll);
            photographLayout = findViewById(R.id.photograph_ll);
            shutDownLayout.setOnClickListener(this);
            albumLayout.setOnClickListener(this);
            photographLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shut_down_this:
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    dismiss();
                    break;
                case R.id.photo_album_ll:
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    CameraHelper.pickImageFromGallery(ProfileActivity.this);
                    dismiss();
                    break;
                case R.id.photograph_ll:
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    CameraHelper.captureImage(ProfileActivity.this);
                    dismiss();
                    break;
                default:
                    break;
            }
        }

    }
}
