/*
 * Drives the login, quick-login, register and forgot-password screens through their views against
 * a StubServer on port 18080, reading captchas, sessions and customers straight from the server's
 * maps. Tests type into fields, click with a 600 ms gap and idle the main looper, then use waitFor
 * for server answers. A Catcher registered on the default EventBus records the login and auth
 * events. assertLoggedIn checks those events together with the stored preferences and the server's
 * session table. Some accounts are created directly through CustomerApi before the UI is used.
 */
package com.bb.lib.component.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.component.main.MainActivity;
import com.bb.lib.component.mine.setting.ConfigActivity;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login, quick-login, register and forgot-password screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private StubServer server;
    /**
     * Registered in setUp and unregistered in tearDown.
     */
    private final Catcher events = new Catcher();

    /**
     * Records each event as a string, "login:" plus the FlagHolder2 value or "auth:" plus the
     * FlagHolder value, so a test can check for "login:true".
     */
    public static class Catcher {
        /**
         * A CopyOnWriteArrayList, because EventBus's default mode calls a subscriber on the
         * posting thread, which need not be the test thread.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(FlagHolder2 e) {
            got.add("login:" + e.getValue());
        }

        @Subscribe
        public void on(FlagHolder e) {
            got.add("auth:" + e.getValue());
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start(18080);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so this test's Catcher is unregistered instead
        // of staying subscribed.
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    /**
     * Each of at most 100 rounds runs only what is already due on the main looper, without moving
     * its clock, and then sleeps 50 ms. A last idle runs anything posted during the final sleep
     * before the condition is asserted.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        SystemClock.sleep(600);
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switches the pager and idles so the page is created, then finds its fragment by class: index
     * 0 means VerifyCodeFragment and any other index PasswordLoginFragment.
     */
    private View tab(LoginActivity activity, int index) {
        ((ViewPager) activity.findViewById(AppResources.id.activity_login_message_viewpager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == (index == 0 ? VerifyCodeFragment.class : PasswordLoginFragment.class)) {
                return f.getView();
            }
        }
        // Thrown when no fragment of the wanted class is attached.
        throw new AssertionError("no tab " + index);
    }

    private void registerCustomer(String phone, String password) {
        // Creates an account without the UI: each call blocks until its single reply, and the
        // captcha is read from server.captchas once sendCaptcha has answered.
        CustomerApi.sendCaptcha(phone).toBlocking().single();
        CustomerApi.register(phone, server.captchas.get(phone), password).toBlocking().single();
    }

    private void assertLoggedIn(String phone) {
        // The token in the login preferences must name a live server session for this phone.
        assertEquals("yes", SpHelper.getInstance("login").getString("isLogin"));
        assertEquals(phone, server.tokens.get(SpHelper.getInstance("login").getString("token")).phone);
        assertEquals(phone, SpHelper.getInstance("userinfo").getString("phone"));
        // Both events must have been posted during the login.
        assertTrue(events.got.contains("login:true"));
        assertTrue(events.got.contains("auth:false"));
        assertFalse(ShadowToast.showedToast("缺少推送注册号")); // no push library writes the id: none is sent
    }

    @Test
    public void smsCodeLoginStoresTheSessionAndProfileAndCloses() throws Exception {
        // MainActivity's pager is set to index 3 before logging in, so the test can later see that
        // tab update with the user's name and masked phone.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(AppResources.id.activity_main_vp)).setCurrentItem(3); // the Mine tab is shown
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = tab(activity, 0);
        // A seven-digit number is answered with the format toast.
        type(page, AppResources.id.fragment_yanzhengma_et_phone, "1380000");
        click(page, AppResources.id.fragment_yanzhengma_tv_code);
        assertEquals("手机号格式错误，请重新输入", ShadowToast.getTextOfLatestToast());

        // This number and code make the login start ConfigActivity, checked two lines below.
        type(page, AppResources.id.fragment_yanzhengma_et_phone, "99999999999");
        type(page, AppResources.id.fragment_yanzhengma_et_code, "000000");
        click(page, AppResources.id.fragment_yanzhengma_bt_login);
        assertEquals(ConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        type(page, AppResources.id.fragment_yanzhengma_et_phone, "13800000011");
        click(page, AppResources.id.fragment_yanzhengma_tv_code);
        // Waits until the server has issued a code for this phone.
        waitFor(() -> server.captchas.containsKey("13800000011"));
        type(page, AppResources.id.fragment_yanzhengma_et_code, server.captchas.get("13800000011"));
        click(page, AppResources.id.fragment_yanzhengma_bt_login);
        waitFor(activity::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertLoggedIn("13800000011");
        assertTrue(SpHelper.getInstance("userinfo").getBoolean("pwd")); // no password set yet
        // The default name ends with the phone's last four digits, 0011, and the phone is masked
        // to its first three and last two digits: 138, six stars and 11 make eleven characters.
        waitFor(() -> "用户0011".equals(((TextView) main.findViewById(AppResources.id.fragment_mine_tv_name)).getText().toString()));
        assertEquals("138******11", ((TextView) main.findViewById(AppResources.id.fragment_mine_tv_phone)).getText().toString());
    }

    @Test
    public void passwordLoginShowsTheServersAnswerToAWrongPassword() throws Exception {
        // The account exists with password abc123 before the screen opens.
        registerCustomer("13800000012", "abc123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = tab(activity, 1);
        // The password tab uses the same phone field and login button ids as the code tab.
        type(page, AppResources.id.fragment_yanzhengma_et_phone, "13800000012");
        click(page, AppResources.id.fragment_yanzhengma_bt_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(page, AppResources.id.fragment_mima_et_pwd, "abc999");
        click(page, AppResources.id.fragment_yanzhengma_bt_login);
        // The wrong password's error arrives as a toast from the server's answer, and the screen
        // stays open.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(page, AppResources.id.fragment_mima_et_pwd, "abc123");
        // performClick is called directly instead of click(), so the tokens are cleared before the
        // main looper runs anything the click posted.
        SystemClock.sleep(600);
        page.findViewById(AppResources.id.fragment_yanzhengma_bt_login).performClick(); // the login is answered
        server.tokens.clear(); // the session ends before the user info is asked for
        // The ended session shows up as a toast and the screen does not close.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(page, AppResources.id.fragment_mima_et_pwd, "abc123");
        click(page, AppResources.id.fragment_yanzhengma_bt_login);
        waitFor(activity::isFinishing);
        assertLoggedIn("13800000012");
        // pwd is stored as false for this account, which has a password, while the code-only login
        // above stores true.
        assertFalse(SpHelper.getInstance("userinfo").getBoolean("pwd"));
    }

    @Test
    public void quickLoginOpensTheAgreementAndLogsIn() throws Exception {
        FastLoginActivity activity = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();
        // The agreement link opens the user agreement page in HtmlDetailActivity.
        click(page, AppResources.id.activity_login_fast_tv_profile);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlDetailActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("/jyqb/document/useragreement.html"));

        click(page, AppResources.id.activity_login_fast_bt_next);
        // With no phone typed, Next only shows the toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(page, AppResources.id.activity_login_fast_et_phone, "13800000013");
        click(page, AppResources.id.activity_login_fast_tv_code);
        // The captcha is read from the server's map right after click's idle, with no waitFor.
        type(page, AppResources.id.activity_login_fast_et_code, server.captchas.get("13800000013"));
        click(page, AppResources.id.activity_login_fast_bt_next);
        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertLoggedIn("13800000013");
    }

    @Test
    public void registerFromTheLoginMenuCreatesTheAccountAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's menu item starts RegistActivity.
        click(login.getWindow().getDecorView(), AppResources.id.activity_base_tv_menu);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());

        // The registration screen is built with the intent the login screen sent.
        Activity activity = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
        View page = activity.getWindow().getDecorView();
        type(page, AppResources.id.activity_regist_et_phone, "13800000014");
        click(page, AppResources.id.activity_regist_tv_code);
        waitFor(() -> server.captchas.containsKey("13800000014"));
        type(page, AppResources.id.activity_regist_et_code, server.captchas.get("13800000014"));
        // A five-character password is refused with the length toast; the six-character abc123
        // below passes.
        type(page, AppResources.id.activity_regist_et_pwd, "abc12");
        click(page, AppResources.id.activity_regist_bt_regist);
        assertEquals("密码应为6-12位字符，字母数字组合", ShadowToast.getTextOfLatestToast());

        type(page, AppResources.id.activity_regist_et_pwd, "abc123");
        click(page, AppResources.id.activity_regist_bt_regist);
        waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server stored exactly the password typed, and the new account ends up logged in.
        assertEquals("abc123", server.customers.get("13800000014").password);
        assertLoggedIn("13800000014");
    }

    @Test
    public void forgotPasswordSetsANewPasswordToLogInWith() throws Exception {
        registerCustomer("13800000015", "old111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forget link sits on the password tab.
        click(tab(login, 1), AppResources.id.fragment_mima_tv_forget);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
        View page = activity.getWindow().getDecorView();
        type(page, AppResources.id.view_forget_pwd_step_one_et_phone, "13800000015");
        click(page, AppResources.id.view_forget_pwd_step_one_tv_code);
        waitFor(() -> server.captchas.containsKey("13800000015"));
        type(page, AppResources.id.view_forget_pwd_step_one_et_code, server.captchas.get("13800000015"));
        click(page, AppResources.id.view_forget_pwd_step_one_bt_next);
        // Step two replaces step one in the same window, so the wait is for its finish button to
        // exist.
        waitFor(() -> page.findViewById(AppResources.id.view_forget_pwd_step_two_bt_finish) != null);
        assertEquals("完成", ((TextView) page.findViewById(AppResources.id.view_forget_pwd_step_two_bt_finish)).getText());

        type(page, AppResources.id.view_forget_pwd_step_two_et_pwd, "new123");
        // new123 and new124 differ in the last digit, so finishing is refused with the mismatch
        // toast.
        type(page, AppResources.id.view_forget_pwd_step_two_et_pwd_again, "new124");
        click(page, AppResources.id.view_forget_pwd_step_two_bt_finish);
        assertEquals("您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(page, AppResources.id.view_forget_pwd_step_two_et_pwd_again, "new123");
        click(page, AppResources.id.view_forget_pwd_step_two_bt_finish);
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is checked by logging in through CustomerApi directly, where errmsg ok
        // is the success answer.
        String answer = CustomerApi.login("13800000015", null, "new123").toBlocking().single().body();
        assertEquals("ok", JSON.parseObject(answer).getString("errmsg"));
    }
}
