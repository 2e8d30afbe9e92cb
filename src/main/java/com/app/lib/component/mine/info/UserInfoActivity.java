/*
 * Shows the user's profile screen, with avatar, nickname, masked phone number and real-name status
 * read from the "userinfo" preferences when the view is built. Tapping a row opens the name editor
 * for a result, the phone screen, or the identity screen while unverified. Tapping the avatar row
 * asks for camera and storage permissions and then offers camera or gallery. A picked image is
 * previewed at once and uploaded; its returned URL is stored, sent with the nickname to the
 * profile API, and announced with a FlagHolder2 event. The FlagHolder2 and FlagHolder handlers
 * refresh the fields, and the authed flag they keep decides whether the identity row does
 * anything.
 */
package com.app.lib.component.mine.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.api.upload.UploadApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.component.mine.identify.IdentifyActivity;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.SelectPicPopup;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView authMoreIcon;
    private TextView authText;
    private TextView nameText;
    private TextView phoneText;

    private RoundImageView avatarView;
    /**
     * Mirrors the stored "auth" preference. It is set in initViews and onIdentifyEvent and read by
     * onClick, so a verified user tapping the identity row gets no screen.
     */
    private boolean authed;

    // 请求码
    private static final int REQUEST_PICK_IMAGE = 0;
    /**
     * Activity request codes passed to the picker and the name editor, and matched again in
     * onActivityResult. The permission request in openAvatarPicker uses its own code 1, which only
     * permissionListener checks.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_EDIT_NAME = 2;

    /**
     * 权限申请
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Both callbacks check again that all three permissions are held instead of trusting
            // which callback fired. The source popup therefore opens whenever the grant is
            // complete, and a toast is shown otherwise.
            switch (requestCode) {
                case 1:
                    if (AndPermission.hasPermission(UserInfoActivity.this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        showAvatarSourceDialog();
                    } else {
                        AppUtils.showToast(UserInfoActivity.this, "权限申请失败,请在设置中打开获取位置权限");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> grantedPermissions) {
            // Same check as onSucceed, so a partial denial still opens the popup if the three
            // permissions turn out to be held.
            switch (requestCode) {
                case 1:
                    if (AndPermission.hasPermission(UserInfoActivity.this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        showAvatarSourceDialog();
                    } else {
                        AppUtils.showToast(UserInfoActivity.this, "权限申请失败,请在设置中打开获取位置权限");
                    }
                    break;
            }
        }
    };

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.activity_user_info, null);
        setTitleText("个人资料");

        // Gives the picker singleton a Glide loader for local file paths. It is set here, before
        // openGalleryPicker or openCameraPicker can run, because those are only reachable from
        // clicks on this view.
        com.yuyh.library.imgsel.ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                // Picker paths are plain file paths, so they are wrapped as file URIs for Glide.
                Glide.with(context).load(Uri.fromFile(new File(path))).into(imageView);
            }
        });

        initViews(view);

        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        // Fallback view with a retry button, wired by setupErrorRetry.
        View errorView = View.inflate(this, AppResources.layout.view_error, null);
        setupErrorRetry(errorView);

        return errorView;
    }

    private void initViews(View view) {
        // Both pull gestures of the base refresh layout are turned off, so nothing on this screen
        // reloads by gesture.
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        view.findViewById(AppResources.id.activity_user_info_rl_icon).setOnClickListener(this);
        view.findViewById(AppResources.id.activity_user_info_rl_name).setOnClickListener(this);
        view.findViewById(AppResources.id.activity_user_info_rl_phone).setOnClickListener(this);
        view.findViewById(AppResources.id.activity_user_info_rl_auth).setOnClickListener(this);

        avatarView = (RoundImageView) view.findViewById(AppResources.id.activity_user_info_iv_icon);
        authMoreIcon = (ImageView) view.findViewById(AppResources.id.activity_user_info_iv_auth_more);

        phoneText = (TextView) view.findViewById(AppResources.id.activity_user_info_tv_phone);
        nameText = (TextView) view.findViewById(AppResources.id.activity_user_info_tv_name);
        authText = (TextView) view.findViewById(AppResources.id.activity_user_info_tv_auth);

        // All three fields come from the "userinfo" preferences, and there is no network fetch
        // here.
        String avatarUrl = SpHelper.getInstance("userinfo").getString("avatarUrl");
        String nickname = SpHelper.getInstance("userinfo").getString("nickName");
        String phone = SpHelper.getInstance("userinfo").getString("phone");

        // The literal string "null" is treated like an empty value, so either one shows the
        // default avatar.
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals("null")) {
            Glide.with(this).load(avatarUrl).into(avatarView);
        } else {
            avatarView.setImageResource(AppResources.mipmap.image_mine_touxiang);
        }

        if (!TextUtils.isEmpty(nickname)) {
            nameText.setText(nickname);
        }

        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three characters and everything from index 9 on. For example,
            // "13812345678" becomes "138******78". substring(9) needs the stored phone to have at
            // least nine characters.
            String front_phone = phone.substring(0, 3);
            String behind_phone = phone.substring(9);
            phoneText.setText(front_phone + "******" + behind_phone);
        }

        // A verified user sees "已认证" with the more-arrow hidden; otherwise "未认证" with the arrow
        // shown. This matches what onIdentifyEvent sets later.
        authed = SpHelper.getInstance("userinfo").getBoolean("auth");
        if (authed) {
            authText.setText("已认证");
            authText.setTextColor(getResources().getColor(AppResources.color.dark));
            authMoreIcon.setVisibility(View.INVISIBLE);
        } else {
            authText.setText("未认证");
            authText.setTextColor(getResources().getColor(AppResources.color.shen));
            authMoreIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setupErrorRetry(View errorView) {
        errorView.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A networkState of zero or below counts as offline. Retrying then only shows a
                // toast, and only a positive state switches back to the custom view.
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(UserInfoActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps that isFastClick rejects are ignored. One Intent is reused for whichever row was
        // hit.
        if (!AppUtils.isFastClick()) {
            Intent intent = new Intent();
            if (view.getId() == AppResources.id.activity_user_info_rl_icon) {
                openAvatarPicker();
            } else if (view.getId() == AppResources.id.activity_user_info_rl_name) {
                intent.setClass(this, UserNameActivity.class);
                // Started for a result so that onActivityResult can copy the edited "name" extra
                // into nameText.
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            } else if (view.getId() == AppResources.id.activity_user_info_rl_phone) {
                intent.setClass(this, UserPhoneActivity.class);
                startActivity(intent);
            } else if (view.getId() == AppResources.id.activity_user_info_rl_auth) {
                // Once verified, the identity row does nothing, because authed stays true.
                if (!authed) {
                    intent.setClass(this, IdentifyActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(FlagHolder2 holder) {
        // 判断是否是登录状态
        if (holder.getValue()) {
            // 替换头像 昵称 手机号
            String nick_name = SpHelper.getInstance("userinfo").getString("nickName");
            String phone = SpHelper.getInstance("userinfo").getString("phone");
            String avatar_url = SpHelper.getInstance("userinfo").getString("avatarUrl");

            // Values are applied without the empty checks initViews uses. The phone needs at least
            // nine characters for substring(9). uploadAvatar also lands here, through the
            // FlagHolder2(true) it posts once subscribers are registered.
            Glide.with(this).load(avatar_url).into(avatarView);
            nameText.setText(nick_name);
            String front_phone = phone.substring(0, 3);
            String behind_phone = phone.substring(9);
            phoneText.setText(front_phone + "******" + behind_phone);
        } else {
            // A false value clears the screen to the default avatar and blank name and phone.
            avatarView.setImageResource(AppResources.mipmap.image_mine_touxiang);
            nameText.setText("");
            phoneText.setText("");
        }
    }

    /**
     * 实名认证事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIdentifyEvent(FlagHolder holder) {
        // IdentifyActivity posts FlagHolder(true) after a successful check and has already written
        // the "auth" preference. This handler only updates the flag and labels in memory.
        if (holder.getValue()) {
            authed = true;
            authText.setText("已认证");
            authText.setTextColor(getResources().getColor(AppResources.color.dark));
            authMoreIcon.setVisibility(View.INVISIBLE);
        } else {
            authed = false;
            authText.setText("未认证");
            authText.setTextColor(getResources().getColor(AppResources.color.shen));
            authMoreIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开选择头像
     */
    private void openAvatarPicker() {
        // Asks for camera and both storage permissions under code 1. When a rationale is due, the
        // library dialog is shown, and the outcome reaches permissionListener.
        AndPermission.with(this)
                .requestCode(1)
                .permission("android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(UserInfoActivity.this, rationale).show();
                    }
                })
                .callback(permissionListener)
                .start();
    }

    /**
     * 显示图片选择框
     */
    private void showAvatarSourceDialog() {
        // The popup sends the camera choice to openCameraPicker and the picture choice to
        // openGalleryPicker. Both then return through onActivityResult.
        SelectPicPopup photoDialog = new SelectPicPopup(this);
        photoDialog.setSelectPicListener(new SelectPicPopup.SelectPicCallback() {
            @Override
            public void onCameraSelected() {
                openCameraPicker();
            }

            @Override
            public void onPictureSelected() {
                openGalleryPicker();
            }
        });
        photoDialog.showPopupWindow();
    }

    /**
     * 从相册选择照片
     */
    private void openGalleryPicker() {
        // Allows a single image with no camera tile, cropped to a 1:1 square with 200 by 200
        // output. The list of paths comes back under "result" with REQUEST_PICK_IMAGE.
        ISListConfig config = new ISListConfig.Builder()
                // 是否多选
                .multiSelect(false)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .allImagesText("所有图片")
                .needCrop(true)
                .cropSize(1, 1, 200, 200)
                .needCamera(false)
                .maxNum(1)
                .build();
        // 跳转到图片选择器
        com.yuyh.library.imgsel.ISNav.getInstance().toListActivity(this, config, REQUEST_PICK_IMAGE);
    }

    /**
     * 拍照
     */
    private void openCameraPicker() {
        // Uses the same square 200 by 200 crop. The single path comes back as the "result" string
        // with REQUEST_TAKE_PHOTO.
        ISCameraConfig config = new ISCameraConfig.Builder()
                .needCrop(true)
                .cropSize(1, 1, 200, 200)
                .build();
        com.yuyh.library.imgsel.ISNav.getInstance().toCameraActivity(this, config, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When offline, only a toast is shown: the preview is not changed and nothing is uploaded.
        // Otherwise the loading message opened here stays up until a callback in uploadAvatar
        // dismisses it.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // 判断网络连接情况
            String path = null;
            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(UserInfoActivity.this, "网络连接异常，请检查网络设置");
            } else {
                showLoadingMessage(this, "上传中");
                ArrayList<String> pathList = data.getStringArrayListExtra("result");
                // Only the first path is used. The local file is previewed before the upload
                // finishes.
                Glide.with(this).load(Uri.fromFile(new File(pathList.get(0)))).into(avatarView);
                path = pathList.get(0);
                uploadAvatar(path);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = null;
            // 判断网络连接情况
            if (AppConfig.networkState <= 0) {
                AppUtils.showToast(UserInfoActivity.this, "网络连接异常，请检查网络设置");
            } else {
                showLoadingMessage(this, "上传中");
                // The camera returns one path string rather than a list.
                path = data.getStringExtra("result");
                Glide.with(this).load(Uri.fromFile(new File(path))).into(avatarView);
                uploadAvatar(path);
            }
        } else if (requestCode == REQUEST_EDIT_NAME && resultCode == RESULT_OK && data != null) {
            // Only the label changes here; the name editor handles whatever saving happens.
            String name = data.getStringExtra("name");
            nameText.setText(name);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(String path) {
        // 更换头像
        UploadApi.uploadFile(path).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // The loading message is dismissed and a busy toast shown. The local preview from
                // onActivityResult stays on screen.
                super.onError(response);
                Logger.debug("UserInfoActivity", "onError: " + response.message());
                dismissLoading();
                AppUtils.showToast(UserInfoActivity.this, "网络繁忙,请稍后重试");
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The loading message is dismissed before parsing, so it closes even when the body
                // is not JSON. A JSONException is only printed, and no toast is shown.
                dismissLoading();
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.info("UserInfoActivity", "json: " + json.toString());
                    String errmsg = json.getString("errmsg");
                    // Only "ok" counts as success; any other errmsg text is shown as the toast.
                    if (errmsg.equals("ok")) {
                        // 获取头像地址 用户名
                        JSONObject jsonObject = json.getJSONObject("content");
                        // The new URL is written first and then read back with the stored
                        // nickname, so updateProfile sends both current values.
                        SpHelper.getInstance("userinfo").put("avatarUrl", jsonObject.getString("url"));
                        String avatar_url = SpHelper.getInstance("userinfo").getString("avatarUrl");
                        String nick_name = SpHelper.getInstance("userinfo").getString("nickName");
                        updateProfile(avatar_url, nick_name);

                        // 通知个人中心界面刷新UI
                        EventBus.getDefault().post(new FlagHolder2(true));
                        // Swaps the local preview for the server URL, using the same empty and
                        // "null" fallback as initViews.
                        if (!TextUtils.isEmpty(avatar_url) && !avatar_url.equals("null")) {
                            Glide.with(UserInfoActivity.this).load(avatar_url).into(avatarView);
                        } else {
                            avatarView.setImageResource(AppResources.mipmap.image_mine_touxiang);
                        }
                    } else {
                        AppUtils.showToast(UserInfoActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新个人信息
     */
    private void updateProfile(String avatarUrl, String nickname) {
        // observeOn moves the callbacks to the main thread so the toasts can run. Each emitted
        // item is cast to a String response. A successful "ok" reply is silent, and only errors
        // are shown.
        CustomerApi.modifyProfile(avatarUrl, nickname).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(UserInfoActivity.this, "网络繁忙,请稍后重试");
                Logger.debug("UserInfoActivity", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // Assumes modifyProfile emits Response<String>; any other type fails this cast.
                handleResponse((Response<String>) o);
            }

            public void handleResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.info("UserInfoActivity", "json: " + json.toString());
                    String errmsg = json.getString("errmsg");
                    if (!errmsg.equals("ok")) {
                        AppUtils.showToast(UserInfoActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
