package com.app.lib.component.mine.message;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lib.framework.BoolIntHolder;
import com.bb.lib.AppResources;
import com.bb.lib.component.mine.MineFixture;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the message centre's two tabs list the server's messages; a tap clears a notice's dot and the Mine dot. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public final MineFixture fx = new MineFixture();
    private final List<String> dots = new ArrayList<>();

    @Subscribe
    public void on(BoolIntHolder event) {
        dots.add(event.isEnabled() + "@" + event.getIndex());
    }

    private static RecyclerView list(MessageActivity activity, int page) {
        ViewPager pager = activity.findViewById(AppResources.id.activity_mine_message_viewpager);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView().findViewById(AppResources.id.swipe_target);
    }

    @Test
    public void twoTabsListTheMessagesAndATapClearsTheDot() {
        fx.login("13800000061");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((SmartTabLayout) activity.findViewById(AppResources.id.activity_mine_message_tab)).getChildAt(0);
        assertEquals("推荐活动", ((TextView) tabs.getChildAt(0)).getText());
        assertEquals("系统通知", ((TextView) tabs.getChildAt(1)).getText());
        RecyclerView offers = list(activity, 0), notices = list(activity, 1);
        waitFor(() -> offers.getAdapter().getItemCount() == 3 && notices.getChildCount() == 3);
        assertEquals("五一借款免息券", ((TextView) offers.getChildAt(0).findViewById(AppResources.id.adapter_message_tuijian_tv_title)).getText());

        View row = notices.getChildAt(0);
        View dot = row.findViewById(AppResources.id.adapter_message_xitong_iv_red);
        assertEquals(View.VISIBLE, dot.getVisibility());
        EventBus.getDefault().register(this);
        click(row.findViewById(AppResources.id.adapter_message_xitong_ll_group));
        EventBus.getDefault().unregister(this);
        waitFor(() -> !notices.isLayoutRequested());
        assertEquals(View.GONE, notices.getChildAt(0).findViewById(AppResources.id.adapter_message_xitong_iv_red).getVisibility());
        assertEquals(View.VISIBLE, notices.getChildAt(1).findViewById(AppResources.id.adapter_message_xitong_iv_red).getVisibility());
        assertEquals("[false@3]", dots.toString());
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("/html/message.html?id="));
    }
}
