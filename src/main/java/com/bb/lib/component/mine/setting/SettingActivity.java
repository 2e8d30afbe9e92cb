/*
 * Builds a settings screen whose rows open the password page, run an update check, show an about
 * page, open the app market and log out. The update check asks SysApi for the latest client
 * version, observes it on the main thread, compares its numeric code with the installed one and,
 * once the user agrees, downloads the package with OkGo. Download progress is pushed into a
 * notification prepared during view setup, so createUpgradeNotification has to run before
 * downloadApk. The fields notificationManager, notification and downloadUrl carry state from one
 * of these steps to the next, and redDot is shared between setup and the click handler.
 */
package com.bb.lib.component.mine.setting;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.app.lib.framework.BoolIntHolder;
import com.app.lib.framework.DialogBuilder;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.SkinManager;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * 设置界面
 */
public class SettingActivity extends BaseBlueActivity implements View.OnClickListener {

    /**
     * Set in createUpgradeNotification; downloadApk's callback uses it to post and cancel
     * notification id 1.
     */
    private NotificationManager notificationManager;
    /**
     * Progress notification whose custom content view is rewritten on each progress callback.
     */
    private Notification notification;
    /**
     * Filled from the version response only when a newer code is found; downloadApk reads it after
     * the user confirms.
     */
    private String downloadUrl;
    /**
     * Marker on the version row, shown while the "red_msg" preference "setting_show" is true and
     * hidden after the row is first tapped.
     */
    private ImageView redDot;

    /**
     * Returns the settings layout; setupViews also prepares the notification, so it exists before
     * any update check can start.
     */
    @Override
    public View createCustomView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_mine_setting, null);
        setTitleText("设置");
        setupViews(view);
        return view;
    }

    /**
     * Error view shown by the base class; its button retries through setupErrorRetry.
     */
    @Override
    public View createDefaultView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);
        setupErrorRetry(view);
        return view;
    }

    private void setupViews(View view) {
        // Pull-to-refresh and load-more are both switched off because nothing on this screen is
        // reloaded.
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.bg));

        view.findViewById(R.id.activity_mine_setting_rl_pwd).setOnClickListener(this);
        view.findViewById(R.id.activity_mine_setting_rl_check).setOnClickListener(this);
        view.findViewById(R.id.activity_mine_setting_rl_about).setOnClickListener(this);
        view.findViewById(R.id.activity_mine_setting_rl_pingfen).setOnClickListener(this);
        view.findViewById(R.id.activity_mine_setting_ll_login_out).setOnClickListener(this);

        // The password row is shown only when the "userinfo" preference "pwd" is true; the logout
        // branch reads the same flag.
        if (SpHelper.getInstance("userinfo").getBoolean("pwd")) {
            view.findViewById(R.id.activity_mine_setting_rl_pwd).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.activity_mine_setting_rl_pwd).setVisibility(View.GONE);
        }

        TextView checkText = (TextView) view.findViewById(R.id.activity_mine_setting_tv_check);
        redDot = (ImageView) view.findViewById(R.id.activity_mine_setting_iv_red);
        if (SpHelper.getInstance("red_msg").getBoolean("setting_show")) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        // The row shows "v" plus the version name, while checkVersion compares the version code
        // instead.
        checkText.setText("v" + AppInfo.getVersionName());

        // Builds the notification here so downloadProgress can update it without a null check.
        createUpgradeNotification();
    }

    private void setupErrorRetry(View view) {
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are ignored; with networkState at zero or below it only shows a
                // toast, otherwise it switches back to the content view.
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(SettingActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    /**
     * Notification.Builder.build needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createUpgradeNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.view_upgrade_notify);
        // setAutoCancel(false) keeps the notice up until onSuccess cancels id 1; the custom
        // RemoteViews holds the text and bar that downloadProgress rewrites.
        notification = new Notification.Builder(this)
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.logo)
                .setContentText("下载中...")
                .setContentTitle("下载")
                .setWhen(System.currentTimeMillis())
                .setTicker("正在升级下载")
                .setContent(view)
                .build();
        // Starts the bar at 0 of a maximum of 100 in determinate mode.
        view.setTextViewText(R.id.upgrade_progress_value, "下载中....0%");
        view.setProgressBar(R.id.upgrade_progressbar, 100, 0, false);
    }

    @Override
    public void onClick(View v) {
        // One Intent is made per accepted tap and used by whichever branch needs it, including the
        // deferred set-password callback in the logout dialog.
        if (!AppUtils.isFastClick()) {
            Intent intent = new Intent();
            if (v.getId() == R.id.activity_mine_setting_rl_pwd) {
                intent.setClass(this, SetPwdActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.activity_mine_setting_rl_check) {
                checkVersion();
                // The first tap on the version row hides the marker, stores that in "red_msg" and
                // posts BoolIntHolder(false, 6) on EventBus so other listeners can update; later
                // taps only check the version.
                if (redDot.getVisibility() == View.VISIBLE) {
                    redDot.setVisibility(View.GONE);
                    SpHelper.getInstance("red_msg").put("setting_show", false);
                    SpHelper.getInstance("red_msg").put("click", true);
                    EventBus.getDefault().post(new BoolIntHolder(false, 6));
                }
            } else if (v.getId() == R.id.activity_mine_setting_rl_about) {
                intent.putExtra("show_share", false);
                intent.putExtra("show_button", false);
                intent.putExtra("title", "关于我们");
                // The about page address depends on whether the current skin type is "daikuanyi".
                if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                    intent.putExtra("url", "http://www.about.example:8081/jyqb.v1.2/document/aboutUs.html");
                } else {
                    intent.putExtra("url", "http://www.about.example:8081/jyqb/document/aboutUs.html");
                }
                intent.setClass(this, HtmlDetailActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.activity_mine_setting_rl_pingfen) {
                AppUtils.goToMarket(this);
            } else if (v.getId() == R.id.activity_mine_setting_ll_login_out) {
                // When "pwd" is false the dialog confirms logout; when it is true the user is sent
                // to set a password instead of logging out.
                if (!SpHelper.getInstance("userinfo").getBoolean("pwd")) {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitle("温馨提示");
                    builder.setOpenText("确定");
                    builder.setContentTop("您确定要退出登录吗");
                    builder.setOnOpenClickListener(new DialogBuilder.DialogConfirmCallback() {
                        @Override
                        public void onOpenClick() {
                            // Logout clears three preference stores, posts FlagHolder2 and
                            // FlagHolder with false on EventBus, then closes the screen.
                            SpHelper.getInstance("login").clear();
                            SpHelper.getInstance("userinfo").clear();
                            SpHelper.getInstance("product").clear();
                            EventBus.getDefault().post(new FlagHolder2(false));
                            EventBus.getDefault().post(new FlagHolder(false));
                            finish();
                        }
                    });
                    builder.showPopupWindow();
                } else {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitle("温馨提示");
                    builder.setOpenText("设置密码");
                    builder.setContentTop("退出前请先设置密码");
                    builder.setContentBottom("以便下次登录使用");
                    builder.setOnOpenClickListener(new DialogBuilder.DialogConfirmCallback() {
                        @Override
                        public void onOpenClick() {
                            intent.setClass(SettingActivity.this, SetPwdActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.showPopupWindow();
                }
            }
        }
    }

    /**
     * The Subscriber is raw, so onNext receives Object and casts it to Response<String>; that cast
     * is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private void checkVersion() {
        SysApi.getLatestClientVersion().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only produces a toast and a log line; nothing is retried.
                AppUtils.showToast(SettingActivity.this, "网络繁忙,请稍后重试");
                Logger.error("SettingActivity", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleVersionResponse((Response<String>) o);
            }

            // Expects a body such as {"errmsg":"ok","content":{"version":"12","downloadUrl":...}};
            // with an installed code of 11, 12 > 11 opens the download dialog, while 11 against 11
            // shows the latest-version toast. Any other errmsg, or no content key, shows the same
            // toast.
            public void handleVersionResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("SettingActivity", "json: " + json.toString());
                    if (json.getString("errmsg").equals("ok") && json.has("content")) {
                        JSONObject data = json.getJSONObject("content");
                        String version = data.getString("version");
                        String curVersion = AppInfo.getVersionCode();
                        if (Integer.parseInt(version) > Integer.parseInt(curVersion)) {
                            downloadUrl = data.getString("downloadUrl");
                            // The dialog cannot be dismissed by tapping outside; only the positive
                            // button starts downloadApk, and the negative one just closes it.
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setTitle("发现新版本").setMessage("下载升级吗？")
                                    .setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadApk();
                                }
                            }).setNegativeButton("取消", null)
                                    .show();

                        } else {
                            AppUtils.showToast(SettingActivity.this, "已经是最新版本");
                        }
                    } else {
                        AppUtils.showToast(SettingActivity.this, "已经是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(SettingActivity.this, "网络繁忙,请稍后重试");
                }
            }
        });
    }

    /**
     * Downloads from downloadUrl to download/app_update.apk under external storage with the OkGo
     * cache disabled, updating notification id 1 while it runs and opening the installer on
     * success.
     */
    private void downloadApk() {
        GetRequest<File> request = OkGo.get(downloadUrl);
        request.cacheKey("download_version");
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new FileCallback(Environment.getExternalStorageDirectory().getPath() + "/download/", "app_update.apk") {
            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                AppUtils.showToast(SettingActivity.this, "网络繁忙,请稍后重试");
                Logger.error("SettingActivity", "onError: ");
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1, so 0.375 becomes 37 after truncation, shown as 37% in
                // the text and 37 of 100 on the bar.
                int percent = (int) (progress.fraction * 100);
                notification.contentView.setTextViewText(R.id.upgrade_progress_value, "下载中...." + percent + "%");
                notification.contentView.setProgressBar(R.id.upgrade_progressbar, 100, percent, false);
                // Re-posting the same id replaces the earlier notice with the updated content
                // view.
                notificationManager.notify(1, notification);
            }

            @Override
            public void onSuccess(Response<File> response) {
                // Removes the progress notice before the installer is launched.
                notificationManager.cancel(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(AppUtils.getAppContext(), "com.bb.wallet.provider", new File(Environment.getExternalStorageDirectory().getPath() + "/download/app_update.apk"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setFlags replaces all flags, so it comes first and the read-permission flag
                    // is added afterwards with addFlags to keep both.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // The path here must match the directory and file name given to the
                    // FileCallback.
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/download/app_update.apk")), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

}
