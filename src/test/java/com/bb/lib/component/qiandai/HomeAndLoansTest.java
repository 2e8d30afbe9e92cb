/*
 * Runs the loan home tab, the loan-list tabs, the repayment screen and the tutorial screen under
 * Robolectric against a StubServer on port 18080, driving them through clicks, refresh and
 * load-more. Each test changes `server.seed` before opening a screen, then opens that screen. It
 * then calls `waitFor`, which spins the main looper while replies arrive on io threads, and
 * asserts on the rows that were bound. `click` spaces taps apart so the app's fast-click guard
 * does not swallow them. `rows` and `settled` read the RecyclerView and its SmartRefreshLayout to
 * decide when a load has finished. `AppConfig.cityName` is shared static state, so each test sets
 * it before building a screen.
 */
package com.bb.lib.component.qiandai;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.lib.framework.MarqueeView;
import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.component.main.CityPickActivity;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.SpHelper;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and the loan screens it opens, against the in-process backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndLoansTest {
    /**
     * Recreated for every test, so seed edits made through `server.seed` never leak into the next
     * test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(18080);
        // `AppConfig.cityName` is static and survives between tests, so it is reset here; tests
        // that need a city set it themselves.
        AppConfig.cityName = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (network replies come on io threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in real time because replies come from real threads. A
        // condition that is still false after 8 seconds fails the test.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            // Runs the main-thread tasks that are due, so callbacks posted by the network threads
            // get delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // Gives the io threads real time to answer before the next round.
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View root, int id) {
        return root.findViewById(id);
    }

    private static RecyclerView listOf(Fragment f) {
        // Returns null until the fragment exists and has created its view.
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.swipe_target);
    }

    private static int rows(Fragment f) {
        RecyclerView list = listOf(f);
        // A missing list counts as -1 rows, so a check such as `rows(tab) == 10` stays false until
        // the tab's view is ready, without throwing.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps the view out of reach of the double-tap guard (another test's last tap may sit near this clock). */
    private static void click(View view) {
        while (AppUtils.isFastClick()) SystemClock.sleep(100);
        // Waits a further 600 ms after the guard clears, so that this tap is not treated as a
        // repeat of the tap just before it.
        SystemClock.sleep(600);
        view.performClick();
    }

    /** The list's pull-to-refresh / load-more has finished. */
    private static boolean settled(Fragment f) {
        // `RefreshState.None` means neither a pull-to-refresh nor a load-more is still in
        // progress.
        return ((BaseFragment) f).getRefreshLayout().getState() == RefreshState.None;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The home tab in an activity of its own. */
    private static QianDaiFragment2 openHome() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QianDaiFragment2 home = new QianDaiFragment2();
        // `commitNow` attaches the fragment synchronously, so its view exists as soon as this
        // method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    /** Adds count goods of the category for every city, copies of the last seed good. */
    private void addGoods(String category, int count) {
        // Appends to the live seed, so only requests made after this call see the new goods.
        JSONArray goods = server.seed.getJSONArray("loanGoods");
        JSONObject model = goods.getJSONObject(goods.size() - 1);
        for (int i = 0; i < count; i++) {
            JSONObject copy = (JSONObject) model.clone();
            // Gives each copy an id built from the category and the index, for example category
            // "2" with i = 3 gives "2003".
            copy.put("id", category + "00" + i);
            copy.put("categoryId", category);
            goods.add(copy);
        }
    }

    /**
     * The three loan tabs for the city, each with a full first page of 10 of its 11 goods (a city
     * of its own per test: replies are cached by their parameters).
     */
    private FragmentPagerItemAdapter fullLoanTabs(String city) throws Exception {
        // Tab requests carry the city as a parameter. A fresh city therefore avoids hitting
        // replies cached by earlier tests.
        AppConfig.cityName = city;
        // Brings each category to 11 goods: category 1 has 10 seed goods plus 1, and categories 2
        // and 3 have 1 seed good each plus 10.
        addGoods("1", 1);
        addGoods("2", 10);
        addGoods("3", 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiJianItemActivity.class)
                .putExtra("id", new String[]{"1", "2", "3", "4"});
        TuiJianItemActivity activity = Robolectric.buildActivity(TuiJianItemActivity.class, intent).setup().get();
        FragmentPagerItemAdapter tabs = (FragmentPagerItemAdapter)
                ((ViewPager) activity.findViewById(R.id.activity_qiandai_daikuan_item_viewpager)).getAdapter();
        for (int i = 0; i < 3; i++) {
            Fragment tab = tabs.getPage(i);
            // Ten rows is one full page, which is what lets the next load-more ask for page 2.
            waitFor(() -> rows(tab) == 10 && settled(tab));
        }
        return tabs;
    }

    @Test
    public void homeTabShowsTheServerListsPicksACityAndActivatesTheDevice() throws Exception {
        // The city and the coordinates must be set before the fragment is built, because the
        // device activation reads them.
        AppConfig.cityName = "上海";
        AppConfig.longitude = "121.47";
        AppConfig.latitude = "31.23";
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QianDaiFragment2 home = new QianDaiFragment2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        RecyclerView list = listOf(home);
        // The home list has three rows, all found by their ids inside the list.
        waitFor(() -> list.getChildCount() == 3);

        String title = text(list, R.id.fragment_qiandai_gonglue);
        // Accepts any of the three tutorial titles and puts the actual title in the failure
        // message.
        assertTrue(title, title.equals("第一次网贷就下款了") || title.equals("征信花了还能借吗") || title.equals("低息贷款怎么选"));
        MarqueeView marquee = find(list, R.id.fragment_qiandai_marqueeView);
        assertEquals(10, marquee.getChildCount());
        GridView grid = find(list, R.id.fragment_qiandai_list);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("小额贷款", text(grid.getAdapter().getView(0, null, grid), R.id.adapter_qiandai_tv_title));
        TextView city = find(list, R.id.fragment_qiandai_location);
        assertEquals("上海", city.getText().toString());

        // A banner opens its page on the own server, which offers the share board.
        ViewGroup banner = find(list, R.id.fragment_qiandai_banner);
        // The first page view inside the banner's pager, which is the child that handles the tap.
        click(((ViewGroup) banner.getChildAt(0)).getChildAt(0));
        // The started intent is recorded but not launched, so the detail activity is built by hand
        // from it.
        HtmlDetailActivity page = Robolectric.buildActivity(HtmlDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(page.findViewById(R.id.activity_base_blue_ll_share).isShown());
        click(page.findViewById(R.id.activity_base_blue_ll_share));
        // Delivers the permission result directly, which lets the share board open without a real
        // permission prompt.
        page.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // A known city starts the device activation; it stops once the server answered.
        waitFor(() -> server.devices.containsKey(AppInfo.getDeviceId())
                && SpHelper.getInstance("first_login").getBoolean("registApp"));
        JSONObject device = server.devices.get(AppInfo.getDeviceId());
        assertEquals("121.47", device.getString("longitude"));
        assertEquals("31.23", device.getString("latitude"));

        // The city label opens the city picker and shows the city it hands back.
        click(find(list, R.id.fragment_qiandai_ll_location));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CityPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Only the low 16 bits are compared: when a fragment starts an activity for a result, the
        // support library puts its own bits above them.
        assertEquals(666, pick.requestCode & 0xffff);
        assertEquals("上海", pick.intent.getStringExtra("city_name"));
        // The picker hands back "北京市", and the screen is expected to drop the trailing 市 in both
        // the label and `AppConfig.cityName`.
        shadowOf(activity).receiveResult(pick.intent, 1, new Intent().putExtra("city_name", "北京市"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", city.getText().toString());
        assertEquals("北京", AppConfig.cityName);

        // The last category cell opens the repayment screen for its category.
        click(grid.getAdapter().getView(3, null, grid).findViewById(R.id.adapter_qiandai_group));
        Intent repay = shadowOf(activity).getNextStartedActivity();
        assertEquals(DaiHuanActivity.class.getName(), repay.getComponent().getClassName());
        assertEquals("4", repay.getStringExtra("id"));

        // Pull to refresh loads the three rows again instead of adding three more, with the news
        // of this reply in the marquee.
        server.seed.getJSONArray("flashNews").getJSONObject(0).put("content", "快讯已更新");
        // The seed is changed before the refresh, so the new flash news can come only from this
        // refresh's reply.
        home.getRefreshLayout().autoRefresh();
        waitFor(() -> settled(home));
        assertEquals(3, list.getAdapter().getItemCount());
        // The marquee is looked up again because the refresh rebinds the rows.
        marquee = find(list, R.id.fragment_qiandai_marqueeView);
        assertEquals("快讯已更新", ((TextView) marquee.getChildAt(0)).getText().toString());
    }

    @Test
    public void loanListsShowTheCategoryGoodsOfTheCityInThreeTabs() throws Exception {
        // Beijing has a good of its own in category 2, which gives that tab 2 rows where other
        // cities show 1.
        AppConfig.cityName = "北京";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiJianItemActivity.class)
                .putExtra("position", 0).putExtra("title", "为您推荐").putExtra("type", 1)
                .putExtra("id", new String[]{"1", "2", "3", "4"});
        TuiJianItemActivity activity = Robolectric.buildActivity(TuiJianItemActivity.class, intent).setup().get();
        assertEquals(9, ((ViewGroup) activity.findViewById(R.id.activity_qiandai_daikuan_item_mv)).getChildCount());
        FragmentPagerItemAdapter tabs = (FragmentPagerItemAdapter)
                ((ViewPager) activity.findViewById(R.id.activity_qiandai_daikuan_item_viewpager)).getAdapter();
        // 10 goods of category 1 for every city; category 2 has one for all cities and one for 北京.
        waitFor(() -> rows(tabs.getPage(0)) == 10 && rows(tabs.getPage(1)) == 2 && rows(tabs.getPage(2)) == 1
                && settled(tabs.getPage(0)));

        // A full first page lets load-more ask for page 2, which is empty here.
        BaseFragment xiaoE = (BaseFragment) tabs.getPage(0);
        // `autoLoadmore` returns true only when it actually started a load-more.
        assertTrue(xiaoE.getRefreshLayout().autoLoadmore());
        waitFor(() -> settled(xiaoE));
        // Page 2 is empty, so the row count stays at 10.
        assertEquals(10, rows(xiaoE));

        RecyclerView list = listOf(xiaoE);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("闪电借", text(row, R.id.adapter_qiandai_daikuan_item_tv_title));
        assertEquals("分钟", text(row, R.id.adapter_qiandai_daikuan_item_tv_time));
        click(row);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("闪电借", detail.getStringExtra("title"));
        assertEquals("申请借款", detail.getStringExtra("button_text"));
        // The URL is taken from the good itself, here the one with id 101.
        assertEquals("http://www.loanapp.example:8081/app/html/loans.html?id=101", detail.getStringExtra("url"));
    }

    @Test
    public void loadMoreStopsAfterAShortPage() throws Exception {
        AppConfig.cityName = "上海";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiJianItemActivity.class)
                .putExtra("id", new String[]{"1", "2", "3", "4"});
        TuiJianItemActivity activity = Robolectric.buildActivity(TuiJianItemActivity.class, intent).setup().get();
        FragmentPagerItemAdapter tabs = (FragmentPagerItemAdapter)
                ((ViewPager) activity.findViewById(R.id.activity_qiandai_daikuan_item_viewpager)).getAdapter();
        waitFor(() -> rows(tabs.getPage(0)) == 10 && settled(tabs.getPage(0)));
        BaseFragment xiaoE = (BaseFragment) tabs.getPage(0);
        // In Shanghai the first load-more brings the 11th good, a short page. The second load-more
        // must leave the count at 11.
        for (int expected : new int[]{11, 11}) {
            xiaoE.getRefreshLayout().autoLoadmore();
            waitFor(() -> settled(xiaoE));
            assertEquals(expected, rows(xiaoE));
        }
    }

    @Test
    public void repaymentScreenShowsTheHotGoodsTheBannerAndTheList() throws Exception {
        JSONArray goods = server.seed.getJSONArray("loanGoods");
        // Clones the last seed good as a hot good with id 116. It is inserted before that last
        // good, so the last good stays last.
        JSONObject hot = (JSONObject) goods.getJSONObject(goods.size() - 1).clone();
        hot.put("id", "116");
        hot.put("name", "还款通");
        hot.put("hot", "true");
        goods.add(goods.size() - 1, hot);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaiHuanActivity.class).putExtra("id", "4");
        DaiHuanActivity activity = Robolectric.buildActivity(DaiHuanActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Three rows: the hot-goods header, the banner and the goods list.
        waitFor(() -> list.getChildCount() == 3);

        assertEquals("还款通", text(list, R.id.activity_qiandai_daihuan_iv_left_name));
        assertEquals("月利率", text(list, R.id.activity_qiandai_daihuan_iv_left_yuexi_text));
        assertEquals("0.7%", text(list, R.id.activity_qiandai_daihuan_iv_left_yuexi));
        assertTrue(list.getChildAt(1).findViewById(R.id.fragment_qiandai_banner) != null);
        RecyclerView goodsList = find(list.getChildAt(2), R.id.activity_qiandai_daihuan_list);
        // The hot good shows in the header only; the list keeps the one ordinary good of category
        // 4.
        assertEquals(1, goodsList.getAdapter().getItemCount());
        View row = goodsList.getChildAt(0);
        assertEquals("还卡宝", text(row, R.id.adapter_qiandai_daihuan_item_tv_title));
        assertEquals("大额", text(row, R.id.adapter_qiandai_daihuan_item_tv_lable_left));

        click(find(row, R.id.adapter_qiandai_daihuan_item_ll_group));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("还卡宝", detail.getStringExtra("title"));
        // This detail URL points at the StubServer itself and ends in the good's id, 115.
        assertEquals("http://127.0.0.1:18080/pages/loan/115", detail.getStringExtra("url"));
    }

    @Test
    public void tutorialsShowTheExperienceCarouselTheTutorialTabsAndCopyTheContributeAddress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyDaiKuanActivity.class)
                .putExtra("ids", new String[]{"1", "2", "3", "4"});
        ApplyDaiKuanActivity activity = Robolectric.buildActivity(ApplyDaiKuanActivity.class, intent).setup().get();
        RecyclerView carousel = activity.findViewById(R.id.activity_qiandai_apply_daikuan_vp);
        ViewPager tabs = activity.findViewById(R.id.activity_qiandai_apply_daikuan_viewpager);
        // The tabs adapter is set only once the reply has arrived, so `waitFor` polls for it to be
        // non-null.
        waitFor(() -> carousel.getAdapter().getItemCount() == 3 && tabs.getAdapter() != null);
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.swipe_target)).getVisibility());
        assertEquals("小额贷", tabs.getAdapter().getPageTitle(0));
        // Idling lets the ViewPager create and lay out the first tab's page before its grid is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals("小额贷款申请攻略", text(grid.getChildAt(0), R.id.fragment_qiandai_apply_daikuan_item_text));

        click(activity.findViewById(R.id.activity_qiandai_apply_daikuan_tougao));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("contribute@mail.example", text(popup.getContentView(), R.id.view_popup_bottom_kefu_tv_email));
        click(find(popup.getContentView(), R.id.view_popup_bottom_kefu_tv_bottom));
        // Runs the queued work of the copy button before the clipboard, toast and popup are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contribute@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱地址复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void tutorialsOpenedByNameFromADetailPageListEveryTutorial() throws Exception {
        // Built with no intent extras, so the screen has no `ids` list.
        ApplyDaiKuanActivity activity = Robolectric.buildActivity(ApplyDaiKuanActivity.class).setup().get();
        ViewPager tabs = activity.findViewById(R.id.activity_qiandai_apply_daikuan_viewpager);
        waitFor(() -> tabs.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // With no ids, the first tab lists all 3 tutorials.
        assertEquals(3, ((GridView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getCount());
    }

    @Test
    public void recycledRowsShowTheCrowdTermsAndHighlightWordsOfTheirNewItem() throws Exception {
        JSONObject category = server.seed.getJSONArray("loanCategories").getJSONObject(0);
        // With `crowd` and `terms` gone, the first category's cell has nothing to fill those two
        // groups with.
        category.remove("crowd");
        category.remove("terms");
        RecyclerView list = listOf(openHome());
        waitFor(() -> list.getChildCount() == 3);
        GridView grid = find(list, R.id.fragment_qiandai_list);
        // Binds the second category into the recycled view of the first one. This checks that
        // groups left hidden by an earlier item are shown again for the new one.
        View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.adapter_qiandai_tv_people_group).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.adapter_qiandai_tv_condition_group).getVisibility());

        JSONArray goods = server.seed.getJSONArray("loanGoods");
        JSONObject plain = (JSONObject) goods.getJSONObject(goods.size() - 1).clone();
        plain.put("id", "116");
        // A good of category 4 without highlight words, appended after the seed's good.
        plain.remove("highlightWords");
        goods.add(plain);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaiHuanActivity.class).putExtra("id", "4");
        DaiHuanActivity repay = Robolectric.buildActivity(DaiHuanActivity.class, intent).setup().get();
        RecyclerView outer = repay.findViewById(R.id.swipe_target);
        // With no hot good, the screen shows only two rows: the banner and the goods list.
        waitFor(() -> outer.getChildCount() == 2);
        RecyclerView goodsList = find(outer.getChildAt(1), R.id.activity_qiandai_daihuan_list);
        // One holder is bound twice, to position 1 and then to position 0. The check is that
        // position 0's labels are visible again after the other item was bound into the same
        // holder.
        RecyclerView.ViewHolder row = goodsList.getAdapter().createViewHolder(goodsList, 0);
        goodsList.getAdapter().bindViewHolder(row, 1);
        goodsList.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.adapter_qiandai_daihuan_item_tv_lable_left).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.adapter_qiandai_daihuan_item_tv_lable_right).getVisibility());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainByTheNextLoadMore() throws Exception {
        FragmentPagerItemAdapter tabs = fullLoanTabs("深圳");
        // With the server down, each tab's page-2 request fails. `waitFor` then only waits for the
        // tabs to stop loading.
        server.stop();
        for (int i = 0; i < 3; i++) {
            BaseFragment tab = (BaseFragment) tabs.getPage(i);
            assertTrue(tab.getRefreshLayout().autoLoadmore());
            waitFor(() -> settled(tab));
        }
        // A new StubServer starts from its own seed, so the extra goods have to be added again for
        // page 2 to hold the 11th good.
        server = StubServer.start(18080);
        addGoods("1", 1);
        addGoods("2", 10);
        addGoods("3", 10);
        for (int i = 0; i < 3; i++) {
            BaseFragment tab = (BaseFragment) tabs.getPage(i);
            assertTrue(tab.getRefreshLayout().autoLoadmore());
            waitFor(() -> settled(tab));
            // Reaching 11 rows means the failed page 2 was requested again rather than skipped.
            assertEquals(11, rows(tab));
        }
    }

    /** Scrolls the list between a pull-to-refresh and its reply: the rows the refresh emptied are gone. */
    private static void scrollBeforeTheReply(SmartRefreshLayout refresh, RecyclerView list) {
        // Runs the main looper one task at a time and stops as soon as the refresh has emptied the
        // adapter, so the reply has not yet been applied.
        assertTrue(refresh.autoRefresh());
        while (list.getAdapter().getItemCount() > 0) shadowOf(Looper.getMainLooper()).runOneTask();
        // Scrolling an empty list must neither throw nor bring back the rows that were removed.
        list.scrollBy(0, 5000);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void pullToRefreshEmptiesTheShownListBeforeTheReply() throws Exception {
        FragmentPagerItemAdapter tabs = fullLoanTabs("广州");
        for (int i = 0; i < 3; i++) {
            BaseFragment tab = (BaseFragment) tabs.getPage(i);
            scrollBeforeTheReply(tab.getRefreshLayout(), listOf(tab));
            // After the reply, each tab is back to one full page of 10 rows.
            waitFor(() -> settled(tab) && rows(tab) == 10);
        }

        // Category 4 gets 19 copies on top of its seed good, which gives the repayment list more
        // than one page.
        addGoods("4", 19);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaiHuanActivity.class).putExtra("id", "4");
        DaiHuanActivity repay = Robolectric.buildActivity(DaiHuanActivity.class, intent).setup().get();
        RecyclerView list = repay.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        repay.getRefreshLayout().autoLoadmore();
        // A load-more raises the adapter count from 2 to 4. The refresh below then brings it back
        // to 2.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && repay.getRefreshLayout().getState() == RefreshState.None);
        scrollBeforeTheReply(repay.getRefreshLayout(), list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        QianDaiFragment2 home = openHome();
        waitFor(() -> listOf(home).getChildCount() == 3);
        scrollBeforeTheReply(home.getRefreshLayout(), listOf(home));
        waitFor(() -> settled(home) && rows(home) == 3);
    }

    @Test
    public void tutorialTabsComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyDaiKuanActivity.class)
                .putExtra("ids", new String[]{"1", "2", "3", "4"});
        ActivityController<ApplyDaiKuanActivity> first = Robolectric.buildActivity(ApplyDaiKuanActivity.class, intent).setup();
        ViewPager tabs = first.get().findViewById(R.id.activity_qiandai_apply_daikuan_viewpager);
        waitFor(() -> tabs.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // Saving the state and destroying the activity mimics the system killing the screen.
        first.saveInstanceState(saved).pause().stop().destroy();
        // A new process starts with the static fields unset.
        for (Field field : LoanTabFragment.class.getDeclaredFields()) {
            // Only static fields that can be reassigned are cleared. After this, the restored
            // screen has to rebuild its tabs from the saved bundle and the network.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // `setup(saved)` recreates the activity with the saved bundle, the same way the system
        // does after process death.
        ApplyDaiKuanActivity again = Robolectric.buildActivity(ApplyDaiKuanActivity.class, intent).setup(saved).get();
        ViewPager restored = again.findViewById(R.id.activity_qiandai_apply_daikuan_viewpager);
        waitFor(() -> restored.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((ViewGroup) restored.getChildAt(0)).getChildAt(0);
        assertEquals("小额贷款申请攻略", text(grid.getChildAt(0), R.id.fragment_qiandai_apply_daikuan_item_text));
    }

    /** The backend's answer to a refused call is {"errmsg": ...} without content. */
    @Test
    public void loanTabsEndTheirLoadingOnANewsReplyWithoutContent() throws Exception {
        server.stop();
        // Binds the StubServer's port, so the app's requests reach this server instead.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(18080), 0);
        refusing.createContext("/", exchange -> {
            // Every path gets a 200 reply that carries only `errmsg` and no `content` field.
            byte[] body = "{\"errmsg\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiJianItemActivity.class)
                    .putExtra("id", new String[]{"1", "2", "3", "4"});
            TuiJianItemActivity activity = Robolectric.buildActivity(TuiJianItemActivity.class, intent).setup().get();
            // Idles one second of looper time so the error replies can be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The loading view must be hidden even though the reply had no content.
            assertEquals(View.GONE, activity.findViewById(R.id.fragment_base_blue_loadview).getVisibility());
        } finally {
            // Stops with delay 0 so the port is free again for the next test's server.
            refusing.stop(0);
        }
    }
}
