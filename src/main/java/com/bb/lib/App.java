/*
 * Runs the process-wide setup. It keeps this instance for static access and loads the skin config
 * from local_config/<skin>/config.json, falling back to the normal skin when none is stored. It
 * then registers a connectivity receiver. The receiver maps the active network to 0 for none, 1
 * for WIFI or 2 for any other. Only when that value changes does it store it in
 * AppConfig.networkState and post it on the default EventBus.
 */
package com.bb.lib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.lib.framework.IntHolder;
import com.app.lib.framework.SkinManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用入口：保存全局 Context，加载皮肤，并把系统的网络状态写入 AppConfig.networkState、发出 IntHolder 事件。
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        // Null until onCreate runs.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run later in onCreate can already reach it.
        instance = this;
        if (SkinManager.getCurSkinType().isEmpty()) {
            SkinManager.setCurSkinType("normal");
        }
        SkinManager.init(this, "local_config/" + SkinManager.getCurSkinType() + "/config.json");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                int state = info == null || !info.isConnected() ? 0
                        : info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
                // Repeated broadcasts with the same state post nothing.
                if (state != AppConfig.networkState) {
                    AppConfig.networkState = state;
                    EventBus.getDefault().post(new IntHolder(state));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
