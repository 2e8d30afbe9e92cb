/*
 * Drives MineFragment inside a bare FragmentActivity the way the main pager does, through showTab,
 * then reads its views and the intents the host started. While the test is registered, tab-dot
 * events (BoolIntHolder2) are recorded as "enabled@index" strings, so their order can be asserted.
 * Backend replies arrive off the main thread, so the tests wait for a view to become visible
 * before asserting. The three tests cover the logged-out tab, the logged-in user with each row's
 * target screen, and the majiabao skin, where the customer-service row opens a popup that copies a
 * number.
 */
package com.bb.lib.component.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.app.lib.component.mine.info.UserInfoActivity;
import com.app.lib.component.mine.message.MessageActivity;
import com.app.lib.framework.BoolIntHolder2;
import com.app.lib.framework.SkinManager;
import com.bb.lib.AppResources;
import com.bb.lib.component.baijin.JinDuActivity;
import com.bb.lib.component.login.LoginActivity;
import com.bb.lib.component.mine.advice.AdviceActivity;
import com.bb.lib.component.mine.daikuan.DaiKuanActivity;
import com.bb.lib.component.mine.kefu.KeFuActivity;
import com.bb.lib.component.mine.setting.SettingActivity;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the Mine tab, logged out and logged in, its dots and rows, and the QQ dialog of the majiabao skin. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public final MineFixture fx = new MineFixture();
    /**
     * Each entry is isEnabled@index, for example "true@3" for an enabled dot at index 3. List
     * order is the order in which the events were posted.
     */
    private final List<String> tabDots = new ArrayList<>();
    private FragmentActivity host;
    private View root;

    @Subscribe
    public void on(BoolIntHolder2 event) {
        tabDots.add(event.isEnabled() + "@" + event.getIndex());
    }

    /** Shown as the main screen's pager shows it: added while hidden, then made the visible tab. */
    private void showTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        // The hint is set false before the commit and true after it, the way a pager first adds a
        // hidden page and then shows it. This exercises the fragment's handling of the
        // false-to-true change as the app does.
        fragment.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        // commitNow runs the transaction synchronously, so the fragment's view already exists at
        // this point.
        root = fragment.getView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row and returns the class of the next activity the host started. If the tap started
     * nothing, getNextStartedActivity returns null and the chained call throws.
     */
    private Class<?> opened(int rowId) {
        click(root.findViewById(rowId));
        return classOf(shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Turns the started component's class name back into a Class so assertions can compare against
     * class literals. An unknown name becomes an AssertionError rather than a checked exception.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loggedOutEveryRowOpensLogin() {
        // type 1 in the "http" preferences is written before the tab is shown, so the fragment
        // reads it when it fills in the name line asserted below.
        SpHelper.getInstance("http").put("type", 1);
        EventBus.getDefault().register(this);
        showTab();
        // the unread messages come after the first tab-dot update, and light the tab's dot too
        waitFor(() -> root.findViewById(AppResources.id.fragment_mine_iv_msg_xiaoxi).getVisibility() == View.VISIBLE);
        EventBus.getDefault().unregister(this);
        // Exactly two updates are expected, disabled and then enabled. A third update, or the same
        // two in the other order, fails the string comparison.
        assertEquals("[false@3, true@3]", tabDots.toString());
        assertEquals("未登录/注册(当前为测试环境)", text(AppResources.id.fragment_mine_tv_name));
        // Logged out, the loan row stands for every row: its tap is expected to open LoginActivity
        // rather than the row's own screen.
        assertEquals(LoginActivity.class, opened(AppResources.id.fragment_mine_rl_daikuan));
    }

    @Test
    public void loggedInShowsTheUserAndDotsAndOpensEachRow() {
        fx.login("13800000001");
        // auth true in "userinfo" is expected to hide the verification row, and update true in
        // "appinfo" to show the settings dot. Both are asserted once the tab is shown.
        SpHelper.getInstance("userinfo").put("auth", true);
        SpHelper.getInstance("appinfo").put("update", true);
        EventBus.getDefault().register(this);
        showTab();
        waitFor(() -> root.findViewById(AppResources.id.fragment_mine_iv_msg_xiaoxi).getVisibility() == View.VISIBLE);
        EventBus.getDefault().unregister(this);

        assertEquals("用户0001", text(AppResources.id.fragment_mine_tv_name));
        // The phone 13800000001 is expected masked: its first three and last two digits are kept,
        // with six asterisks between them.
        assertEquals("138******01", text(AppResources.id.fragment_mine_tv_phone));
        assertEquals(View.GONE, root.findViewById(AppResources.id.fragment_mine_rl_renzheng).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(AppResources.id.fragment_mine_iv_msg_shezhi).getVisibility());
        // Only the first dot event is checked here; with a user logged in, it is already enabled
        // for index 3.
        assertEquals("true@3", tabDots.get(0));
        // Each opened call consumes one started intent, so each row must be tapped in its own call
        // to pair that row with the screen it opens.
        assertEquals(UserInfoActivity.class, opened(AppResources.id.fragment_mine_rl_info));
        assertEquals(DaiKuanActivity.class, opened(AppResources.id.fragment_mine_rl_daikuan));
        assertEquals(JinDuActivity.class, opened(AppResources.id.fragment_mine_rl_banka));
        assertEquals(MessageActivity.class, opened(AppResources.id.fragment_mine_rl_xiaoxi));
        assertEquals(KeFuActivity.class, opened(AppResources.id.fragment_mine_rl_kefu));
        assertEquals(AdviceActivity.class, opened(AppResources.id.fragment_mine_rl_yijian));
        assertEquals(SettingActivity.class, opened(AppResources.id.fragment_mine_rl_setting));
    }

    @Test
    public void majiabaoCustomerServiceIsTheQqDialog() {
        fx.login("13800000002");
        // The skin is switched and its configuration loaded before showTab, so the fragment builds
        // its view with the majiabao settings.
        SkinManager.setCurSkinType("majiabao");
        SkinManager.loadConfig();
        showTab();
        // Under this skin the publish section is expected to be gone, and the kefu row opens a
        // popup instead of starting KeFuActivity.
        assertEquals(View.GONE, root.findViewById(AppResources.id.fragment_mine_ll_publish).getVisibility());
        click(root.findViewById(AppResources.id.fragment_mine_rl_kefu));
        View dialog = MineFixture.popup().getContentView();
        assertEquals("官方客服QQ：100000000",
                ((TextView) dialog.findViewById(AppResources.id.view_popup_center_tv_content_top)).getText().toString());
        click(dialog.findViewById(AppResources.id.view_popup_center_bt_open));
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives only the number, without the label that precedes it in the
        // popup's top text.
        assertEquals("100000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
    }
}
