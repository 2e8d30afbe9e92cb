/*
 * Checks the rules three Mine screens apply by tapping their action and reading the latest toast:
 * the order of the feedback form's checks, the password form's rules, and the version check
 * reporting that the installed version is current. toastAfter resets ShadowToast first, so a stale
 * toast from an earlier step cannot satisfy the next assertion. Only the version check waits,
 * because its toast depends on a server reply.
 */
package com.bb.lib.component.mine;

import android.app.Activity;
import android.widget.EditText;

import com.bb.lib.AppResources;
import com.bb.lib.component.mine.advice.AdviceActivity;
import com.bb.lib.component.mine.setting.SetPwdActivity;
import com.bb.lib.component.mine.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checks the Mine screens make before they send, and the answers they give without sending. */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {
    @Rule
    public final MineFixture fx = new MineFixture();

    /**
     * Without the reset, a tap that showed no toast would return the previous step's text.
     */
    private static String toastAfter(Activity activity, int clickId) {
        ShadowToast.reset();
        click(activity.findViewById(clickId));
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void feedbackAsksForSceneTypeTextAndAValidEmailInThatOrder() {
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        int submit = AppResources.id.activity_base_blue_tv_menu;
        assertEquals("请选择问题发生的场景", toastAfter(advice, submit));
        click(advice.findViewById(AppResources.id.activity_mine_advice_rb_qt));
        assertEquals("请选择问题类型", toastAfter(advice, submit));
        click(advice.findViewById(AppResources.id.activity_mine_advice_rb_qita));
        assertEquals("请输入您的意见", toastAfter(advice, submit));
        type(advice, AppResources.id.view_hint_edittext_et, "好用");
        type(advice, AppResources.id.activity_mine_advice_email, "me@");
        assertEquals("邮箱格式错误", toastAfter(advice, submit));
        // After the email failure the server's feedback list is still empty, so validation stopped
        // the send.
        assertTrue(fx.server.feedback.isEmpty());
    }

    @Test
    public void passwordMustBeLettersAndDigitsOfSixAndTypedTwiceAlike() {
        SetPwdActivity pwd = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        int finish = AppResources.id.view_forget_pwd_step_two_bt_finish;
        assertEquals("请先输入密码", toastAfter(pwd, finish));
        type(pwd, AppResources.id.view_forget_pwd_step_two_et_pwd, "123456");
        // Six digits alone and five mixed characters ("abc12") both give the same format message.
        // "abc123" passes the format check and moves on to the repeat check.
        assertEquals("密码应为6-12位字符，字母数字组合", toastAfter(pwd, finish));
        type(pwd, AppResources.id.view_forget_pwd_step_two_et_pwd, "abc12");
        assertEquals("密码应为6-12位字符，字母数字组合", toastAfter(pwd, finish));
        type(pwd, AppResources.id.view_forget_pwd_step_two_et_pwd, "abc123");
        assertEquals("请重复输入密码", toastAfter(pwd, finish));
        // The repeat field differs only in its last character, which is enough to produce the
        // mismatch message.
        type(pwd, AppResources.id.view_forget_pwd_step_two_et_pwd_again, "abc124");
        assertEquals("您两次输入的密码不一致", toastAfter(pwd, finish));
    }

    @Test
    public void theSameVersionAsTheServersIsTheLatest() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(AppResources.id.activity_mine_setting_rl_check));
        // waitFor lets the main looper run until the server's reply produces the toast, for up to
        // about 5 seconds.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
