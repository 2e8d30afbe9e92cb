/*
 * Robolectric tests of MessageActivity's two tabs, covering what they list, what a tap on a notice
 * clears, how a pull to refresh behaves, and what happens on an error reply or with no network.
 * Each test first sets up the fixture (a login, a canned answer, or offline) and only then builds
 * the activity. It then reaches into the pager's tab fragments through page, list and loading. The
 * test object is itself an EventBus subscriber, but it is registered only around the step whose
 * posts it checks, so dots and failed hold nothing from the activity's startup.
 */
package com.app.lib.component.mine.message;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lib.framework.BoolIntHolder;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.AppResources;
import com.bb.lib.component.mine.MineFixture;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.idle;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the message centre's two tabs list the server's messages; a tap clears a notice's dot and the Mine dot. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * As a JUnit rule, the fixture wraps every test in this class.
     */
    @Rule
    public final MineFixture fx = new MineFixture();
    /**
     * Each BoolIntHolder post is recorded as "enabled@index", so one post that disables index 3
     * reads "false@3" and the whole list prints as "[false@3]".
     */
    private final List<String> dots = new ArrayList<>();
    /**
     * EventBus fills this only while the test is registered; the offline test checks that the
     * activity is not among the subscribers whose handler threw.
     */
    private final List<Object> failed = new ArrayList<>(); // subscribers that threw

    @Subscribe
    public void on(BoolIntHolder event) {
        dots.add(event.isEnabled() + "@" + event.getIndex());
    }

    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber's handler throws;
     * causingSubscriber is the object whose method failed.
     */
    @Subscribe
    public void on(SubscriberExceptionEvent event) {
        failed.add(event.causingSubscriber);
    }

    /**
     * Returns the view of the pager fragment at that index: 0 is the first tab and 1 the second,
     * as the tab titles in the first test show.
     */
    private static View page(MessageActivity activity, int page) {
        ViewPager pager = activity.findViewById(AppResources.id.activity_mine_message_viewpager);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView();
    }

    private static RecyclerView list(MessageActivity activity, int page) {
        return page(activity, page).findViewById(AppResources.id.swipe_target);
    }

    private static int loading(View root) {
        return root.findViewById(AppResources.id.fragment_base_blue_loadview).getVisibility();
    }

    /**
     * Covers both tabs' titles and rows, then a tap on the first notice row: its dot goes, the
     * Mine dot is cleared through one event, and a page is opened.
     */
    @Test
    public void twoTabsListTheMessagesAndATapClearsTheDot() {
        fx.login("13800000061");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((SmartTabLayout) activity.findViewById(AppResources.id.activity_mine_message_tab)).getChildAt(0);
        assertEquals("推荐活动", ((TextView) tabs.getChildAt(0)).getText());
        assertEquals("系统通知", ((TextView) tabs.getChildAt(1)).getText());
        RecyclerView offers = list(activity, 0), notices = list(activity, 1);
        // Offers are checked by adapter count, but notices by laid-out child count, because the
        // test goes on to read and tap the notice row views themselves.
        waitFor(() -> offers.getAdapter().getItemCount() == 3 && notices.getChildCount() == 3);
        assertEquals("五一借款免息券", ((TextView) offers.getChildAt(0).findViewById(AppResources.id.adapter_message_tuijian_tv_title)).getText());

        View row = notices.getChildAt(0);
        View dot = row.findViewById(AppResources.id.adapter_message_xitong_iv_red);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Registering only around the click means dots can hold nothing but the posts caused by
        // this tap.
        EventBus.getDefault().register(this);
        click(row.findViewById(AppResources.id.adapter_message_xitong_ll_group));
        EventBus.getDefault().unregister(this);
        // The tap changes the list, so the rows are read again only after the RecyclerView has
        // finished its pending layout.
        waitFor(() -> !notices.isLayoutRequested());
        assertEquals(View.GONE, notices.getChildAt(0).findViewById(AppResources.id.adapter_message_xitong_iv_red).getVisibility());
        // Only the tapped notice loses its dot; the next row keeps its own.
        assertEquals(View.VISIBLE, notices.getChildAt(1).findViewById(AppResources.id.adapter_message_xitong_iv_red).getVisibility());
        assertEquals("[false@3]", dots.toString());
        // The tap also starts an activity whose "url" extra points at the message page, with the
        // message id as a query parameter.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("/html/message.html?id="));
    }

    @Test
    public void aPullEmptiesTheNoticesAtOnceAndKeepsItsSpinnerUntilTheReply() {
        fx.login("13800000062");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView notices = list(activity, 1);
        waitFor(() -> notices.getChildCount() == 3);
        List<Integer> shown = new ArrayList<>();
        // The observer is added after the first load, so shown records only the changes the pull
        // causes.
        notices.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(notices.getAdapter().getItemCount());
            }
        });
        SmartRefreshLayout refresh = page(activity, 1).findViewById(AppResources.id.swipeToLoadLayout);
        // autoRefresh plus one idle pass starts the refresh. The state must still be Refreshing
        // here, because the spinner stays until the reply arrives.
        refresh.autoRefresh();
        idle();
        assertEquals(RefreshState.Refreshing, refresh.getState());
        waitFor(() -> refresh.getState() == RefreshState.None && notices.getChildCount() == 3);
        assertEquals(0, (int) shown.get(0)); // told of the emptied list before the reply's rows
    }

    @Test
    public void anErrorReplyEndsBothTabsSpinners() throws Exception {
        fx.answerAll("系统维护中");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Runs the main looper over one second of Robolectric's clock, so that posted and delayed
        // main-thread work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
        // An error reply must hide the loading view in both tabs, not only in the one that is
        // showing.
        assertEquals(View.GONE, loading(page(activity, 0)));
        assertEquals(View.GONE, loading(page(activity, 1)));
    }

    @Test
    public void offlineNoSpinnerStaysAndASkinChangeIsTaken() {
        fx.offline();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findViewById on the decor view returns the first matching loading view in the window.
        assertEquals(View.GONE, loading(activity.getWindow().getDecorView()));
        EventBus.getDefault().register(this);
        // The skin change is posted while the test is registered, so an exception in any
        // subscriber's handler, including the activity's, lands in failed.
        EventBus.getDefault().post(new StringHolder2("daikuanyi"));
        EventBus.getDefault().unregister(this);
        assertFalse(failed.contains(activity));
        SmartTabLayout tabs = activity.findViewById(AppResources.id.activity_mine_message_tab);
        // The SmartTabLayout's first child is its tab strip; after the skin change it is expected
        // to hold no tab views.
        assertEquals(0, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
    }
}
