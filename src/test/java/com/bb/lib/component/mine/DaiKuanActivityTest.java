/*
 * Two tests on the loan list screen, whose orders are created through ServiceApi on the stub
 * server after the MineFixture login. The first test lists two loans and the banner, deletes one
 * behind its confirm popup, rates the other in IssueActivity, opened for a result, then feeds that
 * result back so the row offers to view the rating read-only. The second watches adapter
 * notifications during a pull-to-refresh and a load-more of an empty page.
 */
package com.bb.lib.component.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bb.lib.AppResources;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.component.mine.daikuan.DaiKuanActivity;
import com.bb.lib.component.mine.daikuan.IssueActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.idle;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: my loans with the advert, delete behind its dialog, a rating given and then viewed. */
@RunWith(RobolectricTestRunner.class)
public class DaiKuanActivityTest {
    @Rule
    public final MineFixture fx = new MineFixture();
    /**
     * Set by each test once the screen is built; rowText reads from it.
     */
    private RecyclerView list;

    /**
     * row is a child index in the RecyclerView, meaning a laid-out row, not an adapter position.
     */
    private String rowText(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void loansAreListedDeletedAndRated() {
        fx.login("13800000051");
        ServiceApi.createOrder("101").toBlocking().single();
        ServiceApi.createOrder("102").toBlocking().single();
        DaiKuanActivity activity = Robolectric.buildActivity(DaiKuanActivity.class).setup().get();
        list = activity.findViewById(AppResources.id.swipe_target);
        // Orders arrive from the server after setup, so the test polls for both rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(AppResources.id.activity_mine_daikuan_banner).getVisibility());
        assertEquals("小花钱包", rowText(0, AppResources.id.adapter_mine_daikuan_tv_name));

        click(list.getChildAt(0).findViewById(AppResources.id.adapter_mine_daikuan_tv_delete));
        View dialog = MineFixture.popup().getContentView();
        assertEquals("一旦删除，数据不可恢复",
                ((TextView) dialog.findViewById(AppResources.id.view_popup_center_tv_content_bottom)).getText().toString());
        // Confirming deletes the order on the server as well, leaving one order there and one row
        // on screen.
        click(dialog.findViewById(AppResources.id.view_popup_center_bt_open));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, fx.server.orders.size());
        assertEquals("闪电借", rowText(0, AppResources.id.adapter_mine_daikuan_tv_name));

        click(list.getChildAt(0).findViewById(AppResources.id.adapter_mine_daikuan_tv_issue));
        ShadowActivity.IntentForResult rate = shadowOf(activity).getNextStartedActivityForResult();
        // The list opens the rating form with request code 111, and that intent is reused to build
        // the form.
        assertEquals(111, rate.requestCode);
        IssueActivity form = Robolectric.buildActivity(IssueActivity.class, rate.intent).setup().get();
        // The "not passed" choice gives applyPass "false" and score1 "0" in the stored comment.
        click(form.findViewById(AppResources.id.activity_mine_daikuan_issue_tv_notpass));
        ((EditText) form.findViewById(AppResources.id.view_hint_edittext_et)).setText("没批下来");
        click(form.findViewById(AppResources.id.activity_base_blue_tv_menu));
        waitFor(form::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JSONObject comment = fx.server.comments.get(0);
        assertEquals("0", comment.getString("score1"));
        assertEquals("false", comment.getString("applyPass"));
        // Anonymous is true even though the test never touches it.
        assertEquals("true", comment.getString("anonymous"));

        // Handing the form's result back to the list makes it reload, after which the row's button
        // reads "查看评价".
        shadowOf(activity).receiveResult(rate.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> list.getChildCount() == 1 && "查看评价".equals(rowText(0, AppResources.id.adapter_mine_daikuan_tv_issue)));
        click(list.getChildAt(0).findViewById(AppResources.id.adapter_mine_daikuan_tv_issue));
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The issue extra opens the form in view mode: it shows the saved status, the anonymous
        // name and no submit menu.
        assertTrue(view.getBooleanExtra("issue", false));
        IssueActivity shown = Robolectric.buildActivity(IssueActivity.class, view).setup().get();
        assertEquals("未通过", ((TextView) shown.findViewById(AppResources.id.activity_mine_daikuan_issue_tv_status)).getText());
        assertEquals("匿名用户", ((TextView) shown.findViewById(AppResources.id.activity_mine_daikuan_issue_comment_name)).getText());
        assertFalse(shown.findViewById(AppResources.id.activity_base_blue_tv_menu).isShown());
    }

    @Test
    public void aPullEmptiesTheListAtOnceAndAnEmptyLaterPageKeepsTheRows() {
        fx.login("13800000052");
        // Ten orders fill the first load, so the stub has no orders left for page 2.
        for (int i = 0; i < 10; i++) ServiceApi.createOrder("101").toBlocking().single();
        DaiKuanActivity activity = Robolectric.buildActivity(DaiKuanActivity.class).setup().get();
        list = activity.findViewById(AppResources.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        List<Integer> shown = new ArrayList<>();
        // Registered after the first load, so it records the item count only for changes made by
        // the refresh and the load-more.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getItemCount());
            }
        });
        SmartRefreshLayout refresh = activity.findViewById(AppResources.id.swipeToLoadLayout);
        refresh.autoRefresh();
        idle();
        // Right after idling, the refresh is still running because the new page has not arrived
        // yet.
        assertEquals(RefreshState.Refreshing, refresh.getState()); // no second pull while the page is under way
        waitFor(() -> refresh.getState() == RefreshState.None && list.getAdapter().getItemCount() == 10);
        // The first change reports 0 items, so the old rows are dropped before the refreshed page
        // is shown.
        assertEquals(0, (int) shown.get(0)); // told of the emptied list before the page's rows

        refresh.autoLoadmore(); // page 2 is empty
        waitFor(() -> refresh.getState() == RefreshState.None);
        // An empty page 2 appends nothing and does not clear the ten rows already shown.
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
