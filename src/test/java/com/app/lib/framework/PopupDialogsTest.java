/*
 * Robolectric tests of the popup dialogs: DialogBuilder, ContributeDialog and TimeWheelPicker.
 * Each dialog is shown over a fresh Activity, and the test fetches it through Robolectric's record
 * of the latest PopupWindow. The texts are then read by view id and the buttons clicked directly.
 * One test empties SkinManager's static colour map by reflection to check the fallback colour,
 * then reloads the config.
 */
package com.app.lib.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bb.lib.AppResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The confirm dialog and the contribute sheet show their texts and call back their listener. */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogsTest {
    private Activity activity;
    /**
     * Counts listener callbacks. JUnit makes a new test object for each test, so each test starts
     * it at 0.
     */
    private int calls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The application's shadow remembers the most recently shown PopupWindow, so this finds the
     * dialog without asking the dialog for it.
     */
    private static PopupWindow shown() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow window, int id) {
        return ((TextView) window.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void dialogBuilderCallsBackOnlyOnOpen() {
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle("提示");
        dialog.setContentTop("确定删除吗？");
        dialog.setContentBottom("一旦删除，数据不可恢复");
        dialog.setOpenText("删除");
        dialog.setOnOpenClickListener(new DialogBuilder.DialogConfirmCallback() {
            @Override
            public void onOpenClick() {
                calls++;
            }
        });
        dialog.showPopupWindow();
        PopupWindow window = shown();
        assertEquals("确定删除吗？", text(window, AppResources.id.view_popup_center_tv_content_top));
        assertEquals("一旦删除，数据不可恢复", text(window, AppResources.id.view_popup_center_tv_content_bottom));
        assertEquals("删除", text(window, AppResources.id.view_popup_center_bt_open));

        window.getContentView().findViewById(AppResources.id.view_popup_center_bt_cancel).performClick();
        assertFalse(window.isShowing());
        assertEquals(0, calls);

        dialog.showPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(AppResources.id.view_popup_center_bt_open).performClick();
        assertEquals(1, calls);
        assertFalse(window.isShowing());
    }

    @Test
    public void dialogBuilderIsBlueWhenTheSkinHasNoColours() throws Exception {
        // colorMap is a private static field, so it is swapped by reflection for an empty map,
        // which gives a skin with no colours.
        Field colors = SkinManager.class.getDeclaredField("colorMap");
        colors.setAccessible(true);
        colors.set(null, new HashMap<String, String>());
        new DialogBuilder(activity).showPopupWindow();
        View content = shown().getContentView();
        // 0xFF4275E4 is the same value SkinManagerTest expects for ColorTitleRight in the "normal"
        // skin.
        assertEquals(0xFF4275E4, ((TextView) content.findViewById(AppResources.id.view_popup_center_tv_title)).getCurrentTextColor());
        assertEquals(0xFF4275E4, ((TextView) content.findViewById(AppResources.id.view_popup_center_bt_cancel)).getCurrentTextColor());
        // The static colours would otherwise stay empty for later code, so the config is loaded
        // again.
        SkinManager.loadConfig();
    }

    /** The hour wheel of the time picker: its rows and the hour picked when none is chosen. */
    private static String hours(TimeWheelPicker picker) {
        // Child 3 of the centre view, then its first child, is taken as the hour column. The
        // result reads "<row count> <selected hour>".
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.makeCenterView()).getChildAt(3)).getChildAt(0);
        return column.getChildCount() + " " + picker.getSelectedHour();
    }

    @Test
    public void timePickerOffersTheWholeDayWithoutAnEndTime() {
        String[] days = {"1", "2", "3"};
        // In 24-hour mode there are 24 rows and the default hour is "00"; in 12-hour mode there
        // are 12 rows and it is "01".
        assertEquals("24 00", hours(new TimeWheelPicker(activity, days, TimeWheelPicker.MODE_24_HOUR)));
        assertEquals("12 01", hours(new TimeWheelPicker(activity, days, TimeWheelPicker.MODE_12_HOUR)));
    }

    @Test
    public void contributeDialogCallsBackOnTheBottomButton() {
        ContributeDialog dialog = new ContributeDialog(activity);
        dialog.setTitle("投稿");
        dialog.setEmail("tougao@example.com");
        dialog.setDescription("投稿即视为授权发布");
        dialog.setContent("采用后奖励 200 元");
        dialog.setBottomText("复制邮箱");
        dialog.setOnBottomClickListener(new ContributeDialog.ContributeDialogCallback() {
            @Override
            public void onBottomClick() {
                calls++;
            }
        });
        dialog.showPopupWindow();
        PopupWindow window = shown();
        assertEquals("tougao@example.com", text(window, AppResources.id.view_popup_bottom_kefu_tv_email));
        assertEquals("采用后奖励 200 元", text(window, AppResources.id.view_popup_bottom_kefu_tv_content));

        // A click on the bottom text calls the listener once and also closes the sheet.
        View bottom = window.getContentView().findViewById(AppResources.id.view_popup_bottom_kefu_tv_bottom);
        bottom.performClick();
        assertEquals(1, calls);
        assertFalse(window.isShowing());
    }
}
