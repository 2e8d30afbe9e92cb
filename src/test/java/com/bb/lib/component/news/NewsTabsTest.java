/*
 * Tests the two majiabao tabs, CreditQueryFragment and ArticleFragment, each hosted in a bare
 * FragmentActivity; StubServer is started and the skin loaded before each test. show adds the
 * fragment synchronously and returns its view. click taps past the tap guard, idles the main
 * looper and returns the next started intent. await polls the looper while replies arrive from
 * other threads. The credit test checks the banner and the titles of the four tool pages; the
 * articles test checks the carousel, list paging, one article's intent and the contribute popup
 * copying an address.
 */
package com.bb.lib.component.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.lib.framework.SkinManager;
import com.bb.lib.R;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two tabs of the majiabao skin, credit query and articles, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {
    private StubServer server;
    private FragmentActivity host;

    @Before
    public void start() {
        server = StubServer.start(18080);
        SkinManager.setCurSkinType("majiabao");
        SkinManager.loadConfig();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Gives up after 100 rounds, each advancing the looper 50 ms and sleeping 50 ms of real time
     * (about 5 seconds), and fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private View show(Fragment tab) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView();
    }

    /**
     * Returns null when the tap starts no activity, so callers that read the intent expect the tap
     * to start one.
     */
    private Intent click(View view) {
        SystemClock.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void creditQueryTabShowsTheBannerAndOpensItsFourToolPages() throws Exception {
        View tab = show(new CreditQueryFragment());
        // The banner's pager is its first child. Its adapter is set only after the server replies,
        // so await comes before the count check.
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.fragment_xindalu_banner)).getChildAt(0);
        await(() -> banner.getAdapter() != null);
        assertEquals(1, banner.getAdapter().getCount());
        int[] tools = {R.id.fragment_xindalu_ll_zhenxin, R.id.fragment_xindalu_ll_shebao, R.id.fragment_xindalu_ll_gjj, R.id.fragment_xindalu_ll_che};
        String[] titles = {"查我的征信", "查我的社保", "查我的公积金", "查车辆违章"};
        // tools and titles are paired by index, so the two arrays must keep the same order and
        // length.
        for (int i = 0; i < tools.length; i++) {
            Intent page = click(tab.findViewById(tools[i]));
            assertEquals(HtmlDetailActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
        }
    }

    @Test
    public void articlesTabShowsTheCarouselThePagedListAndTheContributeDialog() throws Exception {
        JSONArray articles = server.seed.getJSONArray("articles");
        // The eight articles are added before the tab is shown, so the first request already sees
        // them. With them, the list is expected to hold 10 rows after the first page and 11 after
        // loading more.
        for (int i = 0; i < 8; i++) {
            articles.add(new JSONObject().fluentPut("id", "x" + i).fluentPut("channelCode", "apply-card.tutorial").fluentPut("refClassId", ""));
        }
        View tab = show(new ArticleFragment());
        RecyclerView carousel = tab.findViewById(R.id.fragment_zixun_vp);
        ListView list = tab.findViewById(R.id.fragment_zixun_list);
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals(3, carousel.getAdapter().getItemCount());
        ((SmartRefreshLayout) list.getParent().getParent().getParent()).autoLoadmore();
        await(() -> list.getAdapter().getCount() == 11);
        // Row 0 is built directly from the adapter instead of being found on screen, so its title
        // and click target can be read without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("信用卡首卡怎么申请", ((TextView) row.findViewById(R.id.fragment_zixun_chshi_title)).getText().toString());
        Intent article = click(row.findViewById(R.id.fragment_zixun_chshi_group));
        // The default true for show_button makes a missing extra fail the check, as well as a true
        // one.
        assertTrue(article.getStringExtra("url").endsWith("article.html?id=7"));
        assertFalse(article.getBooleanExtra("show_button", true));

        click(tab.findViewById(R.id.fragment_zixun_tougao));
        View popup = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's bottom text is expected to copy the contribute address and confirm with a
        // toast.
        click(popup.findViewById(R.id.view_popup_bottom_kefu_tv_bottom));
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("submit@contribute.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱地址复制成功", ShadowToast.getTextOfLatestToast());
    }
}
