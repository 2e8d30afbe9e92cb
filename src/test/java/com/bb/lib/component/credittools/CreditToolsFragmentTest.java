/*
 * Hosts the credit tools fragment in a plain FragmentActivity with a StubServer on port 18080,
 * waits for the banner's pages to arrive, then taps each of the five tool entries in turn and
 * checks that each opens HtmlDetailActivity with the matching title.
 */
package com.bb.lib.component.credittools;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bb.lib.R;
import com.bb.lib.component.main.HtmlDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The credit tools tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CreditToolsFragmentTest {
    private StubServer server;

    @Before
    public void start() {
        // Started for each test and stopped in stop(), so the port is free again.
        server = StubServer.start(18080);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void toolsTabShowsTheBannerAndOpensEachToolPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreditToolsFragment tab = new CreditToolsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The banner view's first child is taken as its ViewPager; the pager's adapter is null
        // until the banner data has arrived.
        ViewPager banner = (ViewPager) ((ViewGroup) tab.getView().findViewById(R.id.fragment_xindalu_banner)).getChildAt(0);
        // At most 100 rounds of 50 ms looper time plus 50 ms real sleep, about 5 s, so the
        // server's answer can reach the main thread.
        for (int i = 0; i < 100 && banner.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(1, banner.getAdapter().getCount());

        // tools and titles are parallel arrays: the entry at index i must open a page titled
        // titles[i].
        int[] tools = {R.id.fragment_xindalu_ll_jisuanqi, R.id.fragment_xindalu_ll_zhenxin, R.id.fragment_xindalu_ll_shebao,
                R.id.fragment_xindalu_ll_gjj, R.id.fragment_xindalu_ll_che};
        String[] titles = {"房贷计算器", "查我的征信", "查我的社保", "查我的公积金", "查车辆违章"};
        for (int i = 0; i < tools.length; i++) {
            // 600 ms on SystemClock separate each click from the one before.
            SystemClock.sleep(600);
            tab.getView().findViewById(tools[i]).performClick();
            // getNextStartedActivity consumes the start, so each round reads only the intent from
            // its own click.
            Intent page = shadowOf(host).getNextStartedActivity();
            assertEquals(HtmlDetailActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
        }
    }
}
