/*
 * Tests SettingActivity against the StubServer that MineFixture starts. The first test seeds a
 * newer client version and taps the update row. It checks that the row hides the settings dot and
 * records this in preferences and an event, then confirms the update dialog and waits for the
 * downloaded file and an install intent. The second test logs in a user whose "pwd" flag is true
 * and follows the logout popup to SetPwdActivity. It sets a password there, then logs out,
 * expecting a login event and cleared preferences.
 */
package com.bb.lib.component.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.framework.BoolIntHolder;
import com.app.lib.framework.FlagHolder2;
import com.bb.lib.AppResources;
import com.bb.lib.component.mine.setting.SetPwdActivity;
import com.bb.lib.component.mine.setting.SettingActivity;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: settings' update check and download, the dot, logout with and without a password, and setting one. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final MineFixture fx = new MineFixture();
    /**
     * Collects "enabled@index" for BoolIntHolder and "login value" for FlagHolder2. One string
     * comparison can then check both kinds of event and their order.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(BoolIntHolder event) {
        events.add(event.isEnabled() + "@" + event.getIndex());
    }

    @Subscribe
    public void on(FlagHolder2 event) {
        events.add("login " + event.getValue());
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndInstalled() {
        // Setting the seeded clientVersion to "2" makes the server's version differ from the
        // installed one, which is shown as "v1.0".
        fx.server.seed.getJSONObject("clientVersion").put("version", "2");
        // setting_show true makes the dot visible when the screen opens. The tap below is expected
        // to set it to false and set click to true.
        SpHelper.getInstance("red_msg").put("setting_show", true);
        EventBus.getDefault().register(this);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dot = activity.findViewById(AppResources.id.activity_mine_setting_iv_red);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("v1.0", ((TextView) activity.findViewById(AppResources.id.activity_mine_setting_tv_check)).getText());

        click(activity.findViewById(AppResources.id.activity_mine_setting_rl_check));
        // Unregistering right after the tap keeps later events out, so the list holds only what
        // the tap posted: one disabled update for index 6.
        EventBus.getDefault().unregister(this);
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(SpHelper.getInstance("red_msg").getBoolean("setting_show"));
        assertTrue(SpHelper.getInstance("red_msg").getBoolean("click"));
        assertEquals("[false@6]", events.toString());
        // The dialog appears only after the server replies on another thread, so the test waits on
        // the main looper instead of asserting at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        File apk = new File(Environment.getExternalStorageDirectory(), "download/app_update.apk");
        // The install intent is awaited before the file length is read, so the download has had
        // time to complete before the length is compared with 4096 bytes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(4096, apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void logoutClearsTheUserOrFirstAsksForAPassword() {
        StubServer.Customer me = fx.login("13800000011");
        // With pwd true, tapping logout is expected to ask for a password first instead of logging
        // out.
        SpHelper.getInstance("userinfo").put("pwd", true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(AppResources.id.activity_mine_setting_rl_pwd).getVisibility());
        click(activity.findViewById(AppResources.id.activity_mine_setting_ll_login_out));
        View prompt = MineFixture.popup().getContentView();
        assertEquals("退出前请先设置密码",
                ((TextView) prompt.findViewById(AppResources.id.view_popup_center_tv_content_top)).getText().toString());
        click(prompt.findViewById(AppResources.id.view_popup_center_bt_open));
        Intent setPwd = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPwdActivity.class.getName(), setPwd.getComponent().getClassName());

        // SetPwdActivity is built from the intent the settings screen started, so any extras that
        // intent carries reach the activity.
        SetPwdActivity pwd = Robolectric.buildActivity(SetPwdActivity.class, setPwd).setup().get();
        ((EditText) pwd.findViewById(AppResources.id.view_forget_pwd_step_two_et_pwd)).setText("abc123");
        ((EditText) pwd.findViewById(AppResources.id.view_forget_pwd_step_two_et_pwd_again)).setText("abc123");
        click(pwd.findViewById(AppResources.id.view_forget_pwd_step_two_bt_finish));
        // Setting the password goes through the server. Waiting for isFinishing means the
        // password, toast and preference checks below read the final state.
        waitFor(pwd::isFinishing);
        // me is the server's customer record returned by login, so its password field shows what
        // the server stored.
        assertEquals("abc123", me.password);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(SpHelper.getInstance("userinfo").getBoolean("pwd"));

        // Registration starts only now, so the list holds events from the second logout alone.
        EventBus.getDefault().register(this);
        click(activity.findViewById(AppResources.id.activity_mine_setting_ll_login_out));
        click(MineFixture.popup().getContentView().findViewById(AppResources.id.view_popup_center_bt_open));
        EventBus.getDefault().unregister(this);
        assertEquals("[login false]", events.toString());
        // After logout, the token and phone read back as empty strings instead of the values login
        // stored.
        assertEquals("", SpHelper.getInstance("login").getString("token"));
        assertEquals("", SpHelper.getInstance("userinfo").getString("phone"));
        assertTrue(activity.isFinishing());
    }
}
