/*
 * Runs the launch screen: shows a skinned splash image, requests location and storage permissions
 * and, once all four are held, waits three seconds before choosing the guide pager, an update
 * check or a jump to MainActivity. Preferences in the "appinfo" and "first_login" stores hold the
 * last seen version code, the guide flags and the date of the last update check, which limits
 * checks to one per calendar day. When the server reports a higher version code, a dialog offers a
 * download; progress goes into a notification with id 1 and the finished APK is handed to the
 * package installer. Every path except the guide ends in goToMain, which starts MainActivity and
 * finishes this screen.
 */
package com.bb.lib.component.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.bb.lib.R;
import com.app.lib.framework.SkinManager;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.api.system.SystemApi;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class WelcomeActivity extends Activity {
    /**
     * Has no adapter until decideNextPage picks the guide, so it shows nothing before then.
     */
    private ViewPager pager;
    /**
     * Guide page drawables; the adapter's page count and the last-page check for the skip button
     * both come from this array's length.
     */
    private int[] pageImages = new int[]{
            R.mipmap.welcome_page1,
            R.mipmap.welcome_page2,
            R.mipmap.welcome_page3
    };
    /**
     * Hidden until the last guide page is selected; within this class it is the only way from the
     * guide to MainActivity.
     */
    private Button skipButton;
    private boolean showGuide = true;
    /**
     * The notification fields are built in onCreate by one of the two setup methods and reused by
     * downloadApk for every progress update.
     */
    private RemoteViews notificationViews;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Set from the version response just before showUpdateDialog and read later by downloadApk.
     */
    private String downloadUrl;
    private ImageView splashImage;
    /**
     * Both callbacks re-check all four permissions instead of trusting the granted or denied list,
     * so decideNextPage runs only when every one is held; otherwise a toast is shown and the
     * screen stays on the splash.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            if (requestCode == 1) {
                if (AndPermission.hasPermission(WelcomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    decideNextPage();
                } else {
                    AppUtils.showToast(WelcomeActivity.this, "\u6743\u9650\u7533\u8bf7\u5931\u8d25,\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u76f8\u5173\u6743\u9650");
                }
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == 1) {
                if (AndPermission.hasPermission(WelcomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    decideNextPage();
                } else {
                    AppUtils.showToast(WelcomeActivity.this, "\u6743\u9650\u7533\u8bf7\u5931\u8d25,\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00\u76f8\u5173\u6743\u9650");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        skipButton = (Button) findViewById(R.id.activity_welcome_bt);
        skipButton.setVisibility(View.GONE);
        splashImage = (ImageView) findViewById(R.id.activity_welcome_iv);
        // The splash comes from the skin config's "Splash" entry and stays visible until the guide
        // hides it or the activity finishes.
        Glide.with(this).load(SkinManager.getImagePath("Splash", "iconUrlNor")).into(splashImage);
        splashImage.setVisibility(View.VISIBLE);
        pager = (ViewPager) findViewById(R.id.activity_welcome_vp);
        // The rest of the startup flow waits on permissionCallback; the lines below only prepare
        // views and the notification.
        requestPermissions();
        // API 16 and later use Notification.Builder; older releases fill the Notification fields
        // directly, with the same layout and starting values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setupNotification();
        }else{
            setupLegacyNotification();
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three pages the button shows only at position 2, and hides again if the
                // user swipes back to an earlier page.
                if (position == pageImages.length - 1) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void requestPermissions() {
        // Request code 1 is the value permissionCallback checks; when a rationale is needed, the
        // library's rationale dialog is shown before the system prompt.
        AndPermission.with(this).requestCode(1)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(WelcomeActivity.this, rationale).show();
                    }
                }).callback(permissionCallback).start();
    }

    /**
     * Sets the ticker, icon, time and custom view through the public Notification fields; nothing
     * is posted until downloadProgress calls notify.
     */
    private void setupLegacyNotification(){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationViews = new RemoteViews(getPackageName(), R.layout.view_upgrade_notify);
        notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.tickerText = "\u6b63\u5728\u5347\u7ea7\u4e0b\u8f7d";
        notification.contentView = notificationViews;
        notification.icon = R.mipmap.logo;
        notificationViews.setTextViewText(R.id.upgrade_progress_value, "\u4e0b\u8f7d\u4e2d....0%");
        notificationViews.setProgressBar(R.id.upgrade_progressbar, 100, 0, false);
    }

    /**
     * Builds a notification that does not cancel on tap, around the custom view with progress max
     * 100 at value 0; like the legacy variant it is not posted here.
     */
    @TargetApi(16)
    private void setupNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationViews = new RemoteViews(getPackageName(), R.layout.view_upgrade_notify);
        notification = new Notification.Builder(this)
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.logo)
                .setContentText("\u4e0b\u8f7d\u4e2d...")
                .setContentTitle("\u4e0b\u8f7d")
                .setWhen(System.currentTimeMillis())
                .setTicker("\u6b63\u5728\u5347\u7ea7\u4e0b\u8f7d")
                .setContent(notificationViews)
                .build();
        notificationViews.setTextViewText(R.id.upgrade_progress_value, "\u4e0b\u8f7d\u4e2d....0%");
        notificationViews.setProgressBar(R.id.upgrade_progressbar, 100, 0, false);
    }

    private void checkPublishStatus() {
        SystemApi.isReviewing().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.error("WelcomeActivity", "onError: " + e.getMessage());
                showGuide = false;
                decideNextPage();
            }

            @Override
            public void onNext(Response<String> stringResponse) {
                try {
                    JSONObject json = new JSONObject(stringResponse.body());
                    Logger.debug("WelcomeActivity", "json: " + json.toString());
                    if (json.getString("errmsg").equals("ok") && json.has("content")) {
                        showGuide = !json.getBoolean("content");
                    } else {
                        showGuide = false;
                    }
                    SpHelper.getInstance("first_login").put("isPublish", showGuide);
                    decideNextPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void decideNextPage() {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // with one, such as the main thread; every branch runs 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // a new install or a changed version shows the guide pages
                if (AppInfo.getVersionCode().equals(SpHelper.getInstance("appinfo").getString("version"))) {
                    // Even when the version matches, an unset "first" flag still leads to the
                    // guide and sets both flags.
                    if (TextUtils.isEmpty(SpHelper.getInstance("first_login").getString("first"))) {
                        SpHelper.getInstance("first_login").put("first", "yes");
                        SpHelper.getInstance("first_login").put("second", true);
                        // Setting the adapter is what makes the guide pages appear; the splash
                        // image is hidden so they are not covered.
                        pager.setAdapter(new WelcomePagerAdapter());
                        splashImage.setVisibility(View.GONE);
                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd");
                        // The "second" flag marks the first launch after the guide: that launch
                        // always checks for updates and stores today's date as the baseline.
                        if (SpHelper.getInstance("first_login").getBoolean("second")) {
                            SpHelper.getInstance("first_login").put("second", false);
                            Logger.debug("WelcomeActivity", "first: " + dateFormat.format(new Date()));
                            SpHelper.getInstance("first_login").put("secondTime", dateFormat.format(new Date()));
                            checkForUpdate();
                        } else {
                            String current = dateFormat.format(new Date());
                            Logger.debug("WelcomeActivity", "current: " + current);
                            // check for updates at most once a day
                            String dayDiff = AppUtils.getDayDiff(SpHelper.getInstance("first_login").getString("secondTime", ""), current, "yyyy:MM:dd");
                            // An empty result or a difference of zero or less goes straight to
                            // MainActivity; e.g. a stored date from the day before gives a
                            // positive difference and triggers a check.
                            if (!TextUtils.isEmpty(dayDiff) && Integer.parseInt(dayDiff) > 0) {
                                checkForUpdate();
                                // The stored date moves forward only when a check actually runs,
                                // so skipped days do not reset the count.
                                SpHelper.getInstance("first_login").put("secondTime", dateFormat.format(new Date()));
                            } else {
                                goToMain();
                            }
                        }
                    }
                } else {
                    // A changed or never-stored version resets the flags as on a first install, so
                    // the next launch with the same version takes the "second" branch and checks
                    // for updates.
                    SpHelper.getInstance("first_login").put("first", "yes");
                    SpHelper.getInstance("first_login").put("second", true);
                    pager.setAdapter(new WelcomePagerAdapter());
                    splashImage.setVisibility(View.GONE);
                }
                // Saved at the end of every branch, so the next launch compares against the
                // version that ran now.
                SpHelper.getInstance("appinfo").put("version", AppInfo.getVersionCode());
            }
        }, 3000);

    }

    private void checkForUpdate(){
        // Network errors, an errmsg other than "ok", missing content, bad JSON and a version that
        // is not higher all end in goToMain; only a higher version leads to the dialog.
        SysApi.getLatestClientVersion().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.error("WelcomeActivity", "onError: " + e.getMessage());
                goToMain();
            }

            @Override
            public void onNext(Response<String> stringResponse) {
                try {
                    JSONObject json = new JSONObject(stringResponse.body());
                    Logger.debug("WelcomeActivity", "json: " + json.toString());
                    if (json.getString("errmsg").equals("ok") && json.has("content")) {
                        JSONObject jsonObject = json.getJSONObject("content");
                        String newVersion = jsonObject.getString("version");
                        String curVersion = AppInfo.getVersionCode();
                        // Version codes are compared as integers, e.g. server "12" against
                        // installed "11" offers the update, while "11" against "11" goes to
                        // MainActivity.
                        if (Integer.parseInt(newVersion) > Integer.parseInt(curVersion)) {
                            // The update flag and settings dot are stored only while red_msg
                            // "click" is unset; MainActivity reads "update" from appinfo to show
                            // its tab dot.
                            if(!SpHelper.getInstance("red_msg").getBoolean("click")) {
                                SpHelper.getInstance("appinfo").put("update", true);
                                SpHelper.getInstance("red_msg").put("setting_show", true);
                            }
                            downloadUrl = jsonObject.getString("downloadUrl");
                            showUpdateDialog();

                        }else{
                            goToMain();
                        }
                    } else {
                        goToMain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    goToMain();
                }
            }
        });
    }


    private void goToMain() {
        // Scheduled on a new Timer with zero delay, so startActivity and finish run on that
        // timer's thread rather than the caller's.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent mainIntent = new Intent();
                WelcomeActivity.this.startActivity(mainIntent.setClass(WelcomeActivity.this, MainActivity.class));
                WelcomeActivity.this.finish();
            }
        };

        Timer timer = new Timer();
        timer.schedule(task, 0);
    }

    private void showUpdateDialog() {
        // Not cancelable, so the user must press a button; either choice continues to
        // MainActivity, and the positive one starts the download first.
        new AlertDialog.Builder(this)
                .setTitle("\u53d1\u73b0\u65b0\u7248\u672c")
                .setMessage("\u4e0b\u8f7d\u5347\u7ea7\u5417\uff1f")
                .setCancelable(false)
                .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                        goToMain();
                    }
                })
                .setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToMain();
                    }
                })
                .show();
    }


    private void downloadApk() {

        ((GetRequest) ((GetRequest) OkGo.get(downloadUrl).cacheKey("download_version"))
                .cacheMode(CacheMode.NO_CACHE))
                .execute(new FileCallback(Environment.getExternalStorageDirectory().getPath() + "/download/", "bangbangcaifu.apk") {
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // A failed download only shows a toast and logs; the progress notification
                        // is left as last posted.
                        AppUtils.showToast(WelcomeActivity.this, "\u7f51\u7edc\u7e41\u5fd9,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        Logger.error("WelcomeActivity", "onError: ");
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Removes the progress notification (id 1) before launching the installer.
                        notificationManager.cancel(1);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(AppUtils.getAppContext(), "com.bb.wallet.provider", new File(Environment.getExternalStorageDirectory().getPath() + "/download/bangbangcaifu.apk"));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(intent);

                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/download/bangbangcaifu.apk")), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // fraction runs from 0 to 1, so e.g. 0.425 becomes 42 after truncation;
                        // text and bar both show that value and the notification is re-posted
                        // under id 1 on every callback.
                        int value = (int) (progress.fraction * 100);
                        notification.contentView.setTextViewText(R.id.upgrade_progress_value, "\u4e0b\u8f7d\u4e2d...." + value + "%");
                        notification.contentView.setProgressBar(R.id.upgrade_progressbar, 100, value, false);
                        notificationManager.notify(1, notification);
                    }
                });
    }

    /**
     * Each page is a center-cropped ImageView that is also the page key, which is why
     * isViewFromObject compares by identity and destroyItem removes that same view from the
     * container.
     */
    private class WelcomePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(WelcomeActivity.this);
            Glide.with(WelcomeActivity.this).load(pageImages[position]).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }
    }
}
