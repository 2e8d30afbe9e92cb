/*
 * A developer settings screen that applies everything on one confirm tap: Logger debug output, a
 * stored server type in the "http" preferences, and the skin type. It then clears the login,
 * userinfo and product preferences, posts FlagHolder2 and FlagHolder events with false, closes
 * itself and starts LoginActivity by name. The new settings therefore take effect with a fresh
 * login.
 */
package com.bb.lib.component.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.channel.reader.util.ChannelUtils;

import org.greenrobot.eventbus.EventBus;

public class ConfigActivity extends Activity implements View.OnClickListener {

    private CheckBox pushCheckBox;
    private RadioButton testRadio;
    private RadioButton productionRadio;
    private RadioButton serviceRadio;
    private RadioButton normalRadio;
    private RadioButton daikuanyiRadio;
    private RadioButton majiabaoRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated by
        // setContentView.
        setTheme(AppResources.style.mainPageStyle);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_mine_config);

        pushCheckBox = (CheckBox) findViewById(AppResources.id.activity_mine_config_cb_ts);

        productionRadio = (RadioButton) findViewById(AppResources.id.activity_mine_config_rb_zs);
        testRadio = (RadioButton) findViewById(AppResources.id.activity_mine_config_rb_cs);
        normalRadio = (RadioButton) findViewById(AppResources.id.activity_mine_config_rb_mr);
        daikuanyiRadio = (RadioButton) findViewById(AppResources.id.activity_mine_config_rb_dky);
        majiabaoRadio = (RadioButton) findViewById(AppResources.id.activity_mine_config_rb_mjb);
        serviceRadio = (RadioButton) findViewById(AppResources.id.activity_mine_config_rb_kf);

        TextView channelText = (TextView) findViewById(AppResources.id.activity_mine_config_tv_channel);
        channelText.setText(ChannelUtils.getChannel(this));

        // Only the confirm button is wired; the choices are read from the widgets when it is
        // tapped.
        findViewById(AppResources.id.activity_mine_config_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }
        if (v.getId() == AppResources.id.activity_mine_config_bt) {
            // The checkbox state switches Logger debug output on or off.
            Logger.setDebug(pushCheckBox.isChecked());

            boolean zsradio = productionRadio.isChecked();
            boolean csradio = testRadio.isChecked();
            boolean kfradio = serviceRadio.isChecked();
            // Stored values are production 2, test 1 and service 0; with none checked, the stored
            // type is left as it was.
            if (zsradio) {
                SpHelper.getInstance("http").put("type", 2);
            } else if (csradio) {
                SpHelper.getInstance("http").put("type", 1);
            } else if (kfradio) {
                SpHelper.getInstance("http").put("type", 0);
            }
            boolean mrradio = normalRadio.isChecked();
            boolean dkyradio = daikuanyiRadio.isChecked();
            boolean mjbradio = majiabaoRadio.isChecked();
            if (mrradio) {
                SkinManager.setCurSkinType("normal");
                SkinManager.loadConfig();
                // Checked after loadConfig, so the StringHolder2 event that restyles listeners
                // such as SystemMessageFragment is sent only if the skin type is then not
                // majiabao; the majiabao branch sends none.
                if (!SkinManager.getCurSkinType().equals("majiabao")) {
                    EventBus.getDefault().post(new StringHolder2("normal"));
                }
            } else if (dkyradio) {
                SkinManager.setCurSkinType("daikuanyi");
                SkinManager.loadConfig();
                if (!SkinManager.getCurSkinType().equals("majiabao")) {
                    EventBus.getDefault().post(new StringHolder2("daikuanyi"));
                }
            } else if (mjbradio) {
                SkinManager.setCurSkinType("majiabao");
                SkinManager.loadConfig();
            }

            // Saved login, user and product data are wiped, so the next screen starts logged out
            // under the new settings.
            SpHelper.getInstance("login").clear();
            SpHelper.getInstance("userinfo").clear();
            SpHelper.getInstance("product").clear();
            EventBus.getDefault().post(new FlagHolder2(false));
            EventBus.getDefault().post(new FlagHolder(false));
            this.finish();
            AppUtils.startActivityByName("LoginActivity");
        }
    }
}
