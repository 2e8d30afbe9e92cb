/*
 * Robolectric tests drive the welcome screen and the main tab shell against a stub server that
 * each test starts on port 18080 and stops afterwards, so a test can edit the server's seed data
 * before it builds an activity. The welcome helper builds WelcomeActivity and advances the main
 * looper's clock by three seconds. The tab helpers walk the window's view tree to find each
 * BottomTabView in layout order, and they read either its title or whether its message dot is
 * visible. Stored preferences decide which path the welcome screen takes: the guide, or the
 * version check and its dialog.
 */
package com.bb.lib.component.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lib.framework.BoolIntHolder2;
import com.app.lib.framework.BottomTabView;
import com.app.lib.framework.SkinManager;
import com.bb.lib.R;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash, guide, version check) and the main shell (tabs per skin, dots, CHANGE_TAB). */
@RunWith(RobolectricTestRunner.class)
public class StartShellTest {
    /**
     * Replaced in every setUp, so no test sees another test's seed edits.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(18080);
        // Granted before any activity is built, so the screens' permission checks succeed without
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Frees port 18080 for the next test's start.
        server.stop();
    }

    /**
     * Polls at most 100 times, 50 ms apart (about 5 s): each round first idles the main looper so
     * posted work runs, then asks the check for a result. A null or Boolean.FALSE result means
     * "not yet"; anything else, for example an Intent or Boolean.TRUE, is returned at once.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = check.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** WelcomeActivity (permissions granted) past its 3 s delay. */
    private static Activity welcome() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return welcome;
    }

    /**
     * Depth-first and pre-order, so the list follows layout order. It does not descend into a
     * BottomTabView, so views nested inside a tab are never collected as tabs.
     */
    private static List<BottomTabView> tabs(View view, List<BottomTabView> out) {
        if (view instanceof BottomTabView) out.add((BottomTabView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tabs(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static List<String> titles(Activity main) {
        List<String> titles = new ArrayList<>();
        for (BottomTabView tab : tabs(main.getWindow().getDecorView(), new ArrayList<BottomTabView>())) titles.add(tab.getTitle());
        return titles;
    }

    /**
     * The tab is an index into the tabs() order, and an index past the last tab throws. Only
     * VISIBLE counts as a dot; INVISIBLE and GONE both read as no dot.
     */
    private static boolean dot(Activity main, int tab) {
        return tabs(main.getWindow().getDecorView(), new ArrayList<BottomTabView>()).get(tab)
                .findViewById(R.id.view_bottom_tab_msg).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstRunShowsTheGuideAndSkipOnItsLastPageLeadsToTheMainTabs() throws Exception {
        final Activity welcome = welcome();
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.activity_welcome_vp);
        View skip = welcome.findViewById(R.id.activity_welcome_bt);
        // Three guide pages, and the skip button stays hidden until the last one (index 2) is
        // current.
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(View.GONE, skip.getVisibility());
        guide.setCurrentItem(2);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // The start may come after posted work has run, hence the polling.
        Intent next = waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Storing the current version code is what later tests copy to make the welcome screen
        // skip the guide.
        assertEquals(AppInfo.getVersionCode(), SpHelper.getInstance("appinfo").getString("version"));

        // Passing the welcome screen's intent gives MainActivity the same extras it would get in
        // the app.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Titles are compared in order with the skin config's Tabbar names; the default skin
        // yields four.
        assertEquals(SkinManager.getConfigList("Tabbar", "name"), titles(main));
        assertEquals(4, titles(main).size());
    }

    @Test
    public void theMajiabaoSkinShowsThreeTabsAndAnUpdateDotsItsMineTab() {
        // Both the skin type and its config must be set before MainActivity is built, because the
        // shell reads the tabs while it is set up.
        SkinManager.setCurSkinType("majiabao");
        SkinManager.init(RuntimeEnvironment.getApplication(), "local_config/majiabao/config.json");
        SpHelper.getInstance("appinfo").put("update", true);
        // With no messages seeded, the dot asserted below can only come from the update flag set
        // just above.
        server.seed.getJSONArray("messages").clear();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SkinManager.getConfigList("Tabbar", "name"), titles(main));
        assertEquals(3, titles(main).size());
        // Index 2 is the last of the three tabs. It is checked without waiting, so the dot is
        // already set by the end of setup.
        assertTrue(dot(main, 2));
    }

    @Test
    public void aNewerServerVersionAsksToUpdateAndMarksTheUpdate() throws Exception {
        // Storing the current version and both first_login flags presents a returning user, so the
        // welcome screen checks the server version instead of showing the guide.
        SpHelper.getInstance("appinfo").put("version", AppInfo.getVersionCode());
        SpHelper.getInstance("first_login").put("first", "yes");
        SpHelper.getInstance("first_login").put("second", true);
        server.seed.getJSONObject("clientVersion").put("version", "2");
        final Activity welcome = welcome();
        AlertDialog dialog = (AlertDialog) waitFor(ShadowDialog::getLatestDialog);
        // Both flags are already set while the dialog is still open, before any button is pressed.
        assertTrue(SpHelper.getInstance("appinfo").getBoolean("update"));
        assertTrue(SpHelper.getInstance("red_msg").getBoolean("setting_show"));
        assertEquals("发现新版本", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Declining the update still lets the welcome screen go on to its next activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(waitFor(() -> shadowOf(welcome).getNextStartedActivity()));
    }

    @Test
    public void unreadMessagesDotTheMineTabAndTheBroadcastSwitchesTabsAndBackTwiceLeaves() throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the seed holds messages not yet read, so the Mine tab gets its dot
        waitFor(() -> dot(main, 3));
        // The event carries false and index 3, and the dot on the fourth tab is gone without
        // idling the looper.
        EventBus.getDefault().post(new BoolIntHolder2(false, 3));
        assertFalse(dot(main, 3));

        // The "tab" extra is the ViewPager index the shell switches to.
        main.sendBroadcast(new Intent("android.intent.action.CHANGE_TAB").putExtra("tab", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.activity_main_vp)).getCurrentItem());

        // The first back press only warns with a toast. The second, made straight after with no
        // idling or clock change, finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再次点击退出软件", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
