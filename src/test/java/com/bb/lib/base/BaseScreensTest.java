/*
 * Drives the base fragment and activity classes through Robolectric. Small subclasses are hosted
 * whose two views are TextViews reading "main" and "error". The tests switch between those views,
 * post the network event, and show and hide the loading view while the main looper's clock is
 * advanced by hand. Helpers build the host activity, read the text in a content container, advance
 * the looper, make the device look offline and recreate a fragment's view. goOffline writes the
 * static AppConfig.networkState, which tearDown sets back to 1 after every test.
 */
package com.bb.lib.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lib.framework.IntHolder;
import com.app.lib.framework.LoadingDrawable;
import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base screens show their main view, switch to the error page, and go back to the main view on
 * the network event; the loading view shows only after 500 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Every screen view in these tests is a bare TextView, so the view a container holds is
     * identified by its text alone.
     */
    static View text(ViewGroup parent, String text) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        return view;
    }

    /**
     * createEmptyView gives "main" and createContentView gives "error"; the test expects the
     * former when the fragment is first shown and the latter after showContentView.
     */
    public static class Page extends BaseFragment {
        public View createEmptyView(ViewGroup parent, LayoutInflater inflater) {
            return text(parent, "main");
        }

        public View createContentView(ViewGroup parent, LayoutInflater inflater) {
            return text(parent, "error");
        }
    }

    public static class BluePage extends BaseBlueFragment {
        /**
         * Counts onLoadData calls: the test expects 1 after the fragment is first added and 2
         * after its view is recreated.
         */
        int loads;

        public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
            return text(parent, "main");
        }

        public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
            return text(parent, "error");
        }

        protected void onLoadData() {
            loads++;
        }
    }

    public static class BlueScreen extends BaseBlueActivity {
        public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
            return text(parent, "main");
        }

        public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
            return text(parent, "error");
        }
    }

    @After
    public void tearDown() {
        // The field is static and goOffline sets it to 0, so it is set back to 1 after every test
        // rather than left for the next one.
        AppConfig.networkState = 1;
    }

    private static String shown(View root, int containerId) {
        // Assumes the container's first child is the TextView a screen supplied; any other first
        // child would make the cast throw ClassCastException.
        return ((TextView) ((ViewGroup) root.findViewById(containerId)).getChildAt(0)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every message due by then, which
        // lets the 500 ms loading delay be stepped through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The connection drops: App would set networkState and post the event. */
    private static void goOffline() {
        // Clearing the shadow's active network makes ConnectivityManager report no connection,
        // while the field and the event reach code that reads AppConfig or subscribes on EventBus.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        AppConfig.networkState = 0;
        EventBus.getDefault().post(new IntHolder(AppConfig.networkState));
    }

    private static void assertLoading(View root, int loadVisibility) {
        // The loading view and the swipe layout must be opposites: for View.VISIBLE the swipe
        // layout must be GONE, and for GONE it must be VISIBLE.
        assertEquals(loadVisibility, root.findViewById(AppResources.id.fragment_base_blue_loadview).getVisibility());
        assertEquals(loadVisibility == View.VISIBLE ? View.GONE : View.VISIBLE,
                root.findViewById(AppResources.id.swipeToLoadLayout).getVisibility());
    }

    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        // setup() takes the activity through create, start and resume; commitNow then adds the
        // fragment synchronously, so its view exists when this returns.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /** Detaching and attaching destroys the fragment's view and makes a new one, as the back stack does. */
    private static View recreateView(Fragment fragment) {
        // Each transaction is committed at once so the detach has finished before the attach
        // builds the new view.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void baseFragmentSwitchesViewsOnTheNetworkEvent() {
        Page page = new Page();
        ActivityController<FragmentActivity> controller = host(page);
        View root = page.getView();
        int content = AppResources.id.fragment_base_fl_content;
        assertEquals("main", shown(root, content));
        // showContentView swaps the "error" view into the container.
        page.showContentView();
        assertEquals("error", shown(root, content));

        // Going offline shows the toast and sends the container back to "main".
        goOffline();
        assertEquals("网络连接异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals("main", shown(root, content));

        // the spinner shows only once a load has taken 500 ms
        page.showLoading();
        // At 300 ms the delay has not run out, so the loading view is still hidden; 200 ms more
        // reaches 500 and shows it.
        idle(300);
        assertLoading(root, View.GONE);
        idle(200);
        assertLoading(root, View.VISIBLE);
        page.hideLoading();
        assertLoading(root, View.GONE);
        // A hide that comes before the 500 ms are up cancels the pending show, so after a full 500
        // ms nothing has appeared.
        page.showLoading();
        page.hideLoading();
        idle(500);
        assertLoading(root, View.GONE);

        // a new view of the same fragment shows the main view again
        assertEquals("main", shown(recreateView(page), content));
        // The host goes through pause, stop and destroy so the fragment's lifecycle ends inside
        // the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void baseBlueFragmentLoadsWhenShownAndSwitchesViews() {
        BluePage page = new BluePage();
        ActivityController<FragmentActivity> controller = host(page);
        View root = page.getView();
        int content = AppResources.id.fragment_base_blue_fl_content;
        // Adding the fragment alone has triggered one onLoadData.
        assertEquals(1, page.loads);
        assertEquals("main", shown(root, content));
        page.showDefaultView();
        assertEquals("error", shown(root, content));
        // Posting the event with the current state, without going offline, is enough to switch
        // back to "main".
        EventBus.getDefault().post(new IntHolder(AppConfig.networkState));
        assertEquals("main", shown(root, content));

        page.showLoadingDelayed();
        idle(500);
        assertLoading(root, View.VISIBLE);
        page.hideLoading();
        assertLoading(root, View.GONE);

        // a new view of the same fragment loads again and shows the main view
        assertEquals("main", shown(recreateView(page), content));
        // The recreated view loaded again, bringing the count to 2.
        assertEquals(2, page.loads);
        controller.pause().stop().destroy();
    }

    @Test
    public void aSpinnerOfOneFrameStarts() throws Exception {
        LoadingDrawable spinner = LoadingDrawable.createFromXml(RuntimeEnvironment.getApplication(),
                AppResources.drawable.anim_loading, false);
        // frames is private to LoadingDrawable, so reflection reaches the list; everything from
        // index 1 on is removed, leaving one frame, which needs the list to hold at least one.
        Field frames = LoadingDrawable.class.getDeclaredField("frames");
        frames.setAccessible(true);
        List<?> list = (List<?>) frames.get(spinner);
        list.subList(1, list.size()).clear();
        // A one-frame animation must still report running after start.
        spinner.start();
        assertTrue(spinner.isRunning());
    }

    @Test
    public void baseBlueActivitySwitchesViewsOnTheNetworkEvent() {
        ActivityController<BlueScreen> controller = Robolectric.buildActivity(BlueScreen.class).setup();
        BlueScreen screen = controller.get();
        // For an activity the decor view is the root, so the same helpers can search its whole
        // window.
        View root = screen.getWindow().getDecorView();
        int content = AppResources.id.activity_base_blue_fl_container;
        assertEquals("main", shown(root, content));
        screen.showDefaultView();
        assertEquals("error", shown(root, content));
        goOffline();
        assertEquals("网络连接异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals("main", shown(root, content));

        screen.showLoadingDelayed();
        idle(500);
        assertLoading(root, View.VISIBLE);
        screen.hideLoading();
        assertLoading(root, View.GONE);
        controller.pause().stop().destroy();
    }
}
