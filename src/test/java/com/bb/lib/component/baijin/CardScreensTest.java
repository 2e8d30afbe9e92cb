/*
 * Runs the card screens against a StubServer on port 18080 and checks what they show and which
 * activity each tap starts. The card tab fragment is hosted in a plain FragmentActivity, while the
 * other screens are activities built directly. The host field holds the activity whose started
 * intents click reads. Asynchronous loads are waited for with await, which alternately advances
 * the main looper and sleeps so the server and background threads can answer. Some tests edit
 * server.seed before or between loads, and one swaps RxJava's IO scheduler to control when
 * background work runs.
 */
package com.bb.lib.component.baijin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.component.main.CityPickActivity;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card tab, a bank's cards, the card tutorials and the progress query, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    private StubServer server;
    private FragmentActivity host;

    @Before
    public void start() {
        // Each test starts its own server on port 18080 and stop() shuts it down, so the port is
        // free for the next one.
        server = StubServer.start(18080);
        // The city is reset before every test because the city-pick check changes
        // AppConfig.cityName to 上海.
        AppConfig.cityName = "北京";
    }

    @After
    public void stop() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms looper time plus 50 ms real sleep, about 5 s of real time.
        // The sleep lets other threads deliver results, and the idle runs the main-thread work
        // they posted. The condition is asserted once more afterwards, so a timeout fails the
        // test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View cardTab() throws InterruptedException {
        // host is set here so click can read what the tab's taps start.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaiJinKaFragment tab = new BaiJinKaFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View v = tab.getView();
        // The first load counts as done once the left hot-card title is no longer empty.
        await(() -> text(v, R.id.fragment_baijin_binder_one_left_tv_title).length() > 0);
        return v;
    }

    private Intent click(View view) {
        // Puts 600 ms on SystemClock between this click and the previous one; the idle afterwards
        // runs what the click posted.
        SystemClock.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes, and so consumes, the next start the host recorded; null means the tap started
        // nothing.
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** The bank cell at a position of the grid's first page. */
    private View bankCell(View tab, int position) {
        ViewGroup pager = tab.findViewById(R.id.fragment_banjin_binder_three_viewpager);
        // The pager's first child is taken as the grid of its first page, and the cell is built
        // through the adapter rather than read from the laid-out grid.
        GridView page = (GridView) pager.getChildAt(0);
        return page.getAdapter().getView(position, null, page);
    }

    @Test
    public void cardTabShowsTheCityHotCardsAndBankGrid() throws Exception {
        View tab = cardTab();
        assertEquals("招商金卡", text(tab, R.id.fragment_baijin_binder_one_left_tv_title));
        assertEquals("招商旅行卡", text(tab, R.id.fragment_baijin_binder_one_right_top_tv_title));
        assertEquals("招商航空卡", text(tab, R.id.fragment_baijin_binder_one_right_bottom_tv_title));
        // With the seeded banks the indicator is visible; eightBanksOrFewerHideTheIndicator covers
        // the other case.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_banjin_binder_three_indicator).getVisibility());

        Intent card = click(tab.findViewById(R.id.fragment_baijin_binder_one_right_top_ll_group));
        assertEquals(HtmlDetailActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra("url").endsWith("/pages/card/205"));
        // Position 0 opens the bank's card list with its id and name, while position 6 below opens
        // a web page instead.
        Intent bank = click(bankCell(tab, 0));
        assertEquals(ChoiceCardActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("1", bank.getStringExtra("id"));
        assertEquals("招商银行", bank.getStringExtra("title"));
        assertTrue(click(bankCell(tab, 6)).getStringExtra("url").endsWith("/pages/bank/7"));
        assertEquals(ApplyCardActivity.class.getName(), click(tab.findViewById(R.id.fragment_banjin_binder_two_ll_banka)).getComponent().getClassName());
        assertEquals(JinDuActivity.class.getName(), click(tab.findViewById(R.id.fragment_banjin_binder_two_ll_chaxun)).getComponent().getClassName());

        assertEquals("北京", text(tab, R.id.fragment_base_blue_tv_city));
        SystemClock.sleep(600);
        tab.findViewById(R.id.fragment_base_blue_ll_city).performClick();
        // peek leaves the record in place, unlike the get in click.
        ShadowActivity.IntentForResult pick = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(CityPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A start made from a support fragment carries the fragment's index in the upper 16 bits
        // of the request code, so only the lower 16 are compared with 666.
        assertEquals(666, pick.requestCode & 0xffff);
        assertEquals("北京", pick.intent.getCharSequenceExtra("city_name").toString());
        // Answering with result code 1 and 上海市 sets both the tab and AppConfig.cityName to 上海, one
        // character shorter.
        shadowOf(host).receiveResult(pick.intent, 1, new Intent().putExtra("city_name", "上海市"));
        assertEquals("上海", text(tab, R.id.fragment_base_blue_tv_city));
        assertEquals("上海", AppConfig.cityName);

        // Switching the skin and posting StringHolder2 recolors the title bar: the gradient's
        // first color must become 0xFFFF9A5C.
        SkinManager.setCurSkinType("daikuanyi");
        SkinManager.loadConfig();
        EventBus.getDefault().post(new StringHolder2("daikuanyi"));
        GradientDrawable title = (GradientDrawable) tab.findViewById(R.id.fragment_base_blue_rl_title).getBackground();
        assertEquals(0xFFFF9A5C, title.getColors()[0]);
    }

    @Test
    public void aRefreshWithFewerHotCardsHidesTheSlotsItLeavesEmpty() throws Exception {
        View tab = cardTab();
        // The seed is edited in place after the first load: every card except id 213 stops being
        // hot, so the refresh brings back a single hot card.
        for (Object card : server.seed.getJSONArray("creditCardGoods")) {
            if (!((JSONObject) card).getString("id").equals("213")) ((JSONObject) card).put("hot", "false");
        }
        ((SmartRefreshLayout) tab.findViewById(R.id.swipeToLoadLayout)).autoRefresh();
        // The refresh counts as done once the left slot shows card 213's title.
        await(() -> text(tab, R.id.fragment_baijin_binder_one_left_tv_title).equals("工商青年卡"));
        // The two emptied right slots are INVISIBLE, not GONE, so they keep their space in the
        // layout.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.fragment_baijin_binder_one_right_top_ll_group).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.fragment_baijin_binder_one_right_bottom_ll_group).getVisibility());
    }

    @Test
    public void eightBanksOrFewerHideTheIndicator() throws Exception {
        JSONArray banks = server.seed.getJSONArray("creditCardBanks");
        // Index 9 is removed before 8 so the first removal does not shift the second; remove(9)
        // needs at least ten seeded banks, and ten would leave eight. This happens before cardTab,
        // so the first load already sees the shorter list.
        banks.remove(9);
        banks.remove(8);
        assertEquals(View.INVISIBLE, cardTab().findViewById(R.id.fragment_banjin_binder_three_indicator).getVisibility());
    }

    @Test
    public void bankCardsArePagedByTenForTheCity() throws Exception {
        // The extras a bank cell passes: bank 1's id and name, with an empty image.
        Intent intent = new Intent().putExtra("id", "1").putExtra("title", "招商银行").putExtra("image", "");
        host = Robolectric.buildActivity(ChoiceCardActivity.class, intent).setup().get();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The first page holds ten cards.
        await(() -> list.getAdapter().getItemCount() == 10);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The fourth row is built and bound by hand with view type 0, so the check does not depend
        // on how many rows the RecyclerView has laid out.
        RecyclerView.ViewHolder fourth = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(fourth, 3);
        assertEquals("招商金卡", text(first, R.id.adapter_choice_card_tv_name));
        assertEquals("1000人已申请", text(first, R.id.adapter_choice_card_tv_people));
        assertEquals(View.VISIBLE, first.findViewById(R.id.adapter_choice_card_iv_hot).getVisibility());
        assertEquals("免年费", text(first, R.id.adapter_choice_card_tv_lable_left));
        // Absent parts are hidden in two ways: the first card's right label is INVISIBLE, while
        // the second card's hot badge and the fourth card's applicant count are GONE.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.adapter_choice_card_tv_lable_right).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.adapter_choice_card_iv_hot).getVisibility());
        assertEquals("高额度", text(second, R.id.adapter_choice_card_tv_lable_right));
        assertEquals(View.GONE, fourth.itemView.findViewById(R.id.adapter_choice_card_tv_people).getVisibility());

        // 11 cards of bank 1 are offered in 北京 (one more only in 上海): the second page holds one
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) host.findViewById(R.id.swipeToLoadLayout)).autoLoadmore();
        // Loading more appends one card, so the count goes from 10 to 11 instead of being
        // replaced.
        await(() -> list.getAdapter().getItemCount() == 11);
        // The second row is card 202.
        Intent detail = click(list.getChildAt(1));
        assertEquals(HtmlDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("/pages/card/202"));
    }
    @Test
    public void aRefreshTellsTheListItIsEmptiedBeforePageOneComesBack() throws Exception {
        Intent intent = new Intent().putExtra("id", "1").putExtra("title", "招商银行").putExtra("image", "");
        host = Robolectric.buildActivity(ChoiceCardActivity.class, intent).setup().get();
        // After the pull, the first count the adapter announces must be 0, both for the bank's
        // card list with 10 rows and for the tutorial list with 3.
        assertEquals(0, countsAnnouncedOnRefresh(10).get(0).intValue());
        host = Robolectric.buildActivity(ApplyCardActivity.class).setup().get();
        assertEquals(0, countsAnnouncedOnRefresh(3).get(0).intValue());
    }

    /** The item counts the list's adapter announces, change by change, while a pull to refresh reloads it. */
    private List<Integer> countsAnnouncedOnRefresh(int loaded) throws InterruptedException {
        // host must already be the activity holding the list.
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The observer is registered only after the first load, so that load's announcement is not
        // recorded.
        await(() -> list.getAdapter().getItemCount() == loaded);
        List<Integer> counts = new ArrayList<>();
        // Only onChanged is recorded, not range notifications. Each call stores the count at that
        // moment, so a list emptied and then refilled with ten records 0 then 10.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(list.getAdapter().getItemCount());
            }
        });
        ((SmartRefreshLayout) host.findViewById(R.id.swipeToLoadLayout)).autoRefresh();
        // The wait ends once the full count has been announced again.
        await(() -> counts.contains(loaded));
        return counts;
    }

    @Test
    public void cardTutorialsListArticlesAndCopyTheContributeEmail() throws Exception {
        host = Robolectric.buildActivity(ApplyCardActivity.class).setup().get();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The tutorial list holds three articles.
        await(() -> list.getAdapter().getItemCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("信用卡首卡怎么申请", text(first, R.id.fragment_baijin_binder_apply_card_title));
        assertEquals("浏览：194", text(first, R.id.fragment_baijin_binder_apply_card_count));
        Intent article = click(first);
        assertTrue(article.getStringExtra("url").endsWith("article.html?id=7"));
        assertEquals("立即办卡", article.getStringExtra("button_text"));

        // The menu shows a popup rather than starting an activity; Robolectric's latest popup
        // window holds its view.
        click(host.findViewById(R.id.activity_base_blue_tv_menu));
        View popup = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("contribute@articles.example", text(popup, R.id.view_popup_bottom_kefu_tv_email));
        // Clicking the popup's bottom text copies the email to the clipboard and shows the toast
        // checked below.
        click(popup.findViewById(R.id.view_popup_bottom_kefu_tv_bottom));
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contribute@articles.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱地址复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressQueryShowsTheAdvertAndBanksOpeningTheirQueryPage() throws Exception {
        // the background work is held back, then run on a thread of its own while the main looper waits:
        // the banks reach the grid only on the main thread
        List<Runnable> background = new ArrayList<>();
        // Schedulers.from(background::add) turns every piece of IO work into a Runnable stored in
        // the list, so none of it runs during setup.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(background::add));
        try {
            host = Robolectric.buildActivity(JinDuActivity.class).setup().get();
            // join makes all stored work finish before the test goes on.
            Thread worker = new Thread(() -> background.forEach(Runnable::run));
            worker.start();
            worker.join();
        } finally {
            // The hook is reset in finally, so later tests get the real IO scheduler even if setup
            // throws.
            RxJavaHooks.reset();
        }
        GridView grid = host.findViewById(R.id.swipe_target);
        // Right after the work has run, the grid is still empty: what the work posted to the main
        // looper has not run yet.
        assertEquals(0, grid.getAdapter().getCount());
        // Ten banks and at least one laid-out cell are needed before any cell is read.
        await(() -> grid.getAdapter().getCount() == 10 && grid.getChildCount() > 0);
        assertEquals(View.VISIBLE, host.findViewById(R.id.activity_my_card_content).getVisibility());
        ImageView advert = host.findViewById(R.id.activity_my_card_banner);
        // The banner image arrives on its own, so it is waited for separately.
        await(() -> advert.getDrawable() != null);
        assertEquals("招商银行", text(grid.getChildAt(0), R.id.fragment_baijin_yinhang_adapter_text));
        // The second cell opens bank 2's progress page, passing id 2.
        Intent query = click(grid.getChildAt(1));
        assertEquals(HtmlDetailActivity.class.getName(), query.getComponent().getClassName());
        assertTrue(query.getStringExtra("url").endsWith("/pages/progress/2"));
        assertEquals("2", query.getStringExtra("id"));
    }
}
