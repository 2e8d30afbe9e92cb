/*
 * One test files feedback through AdviceActivity, using MineFixture for the login, the stub
 * server, popups, the picker's answer and polling. After login and the camera and storage grants,
 * the test picks the scene and type, types the text and e-mail, and answers the picture picker
 * with two real PNG files. Submitting must upload both images, store one feedback record, finish
 * with a thank-you toast and leave the upload folder empty.
 */
package com.bb.lib.component.mine;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.bb.lib.AppResources;
import com.bb.lib.component.mine.advice.AdviceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: feedback with its scene, type, text, two picked images (uploaded) and e-mail reaches the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: images are decoded for real
public class AdviceActivityTest {
    /**
     * The rule provides the stub server and the helpers imported above.
     */
    @Rule
    public final MineFixture fx = new MineFixture();

    @Test
    public void feedbackWithImagesIsHeldByTheServer() throws Exception {
        fx.login("13800000041");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        // These two choices are what produce scene "2" and type "2" in the stored record.
        click(activity.findViewById(AppResources.id.activity_mine_advice_rb_bk));
        click(activity.findViewById(AppResources.id.activity_mine_advice_rb_ts));
        ((EditText) activity.findViewById(AppResources.id.view_hint_edittext_et)).setText("进度查不到");
        ((EditText) activity.findViewById(AppResources.id.activity_mine_advice_email)).setText("me@example.com");

        GridView grid = activity.findViewById(AppResources.id.view_hint_edittext_grid);
        // The grid's first cell opens the picture popup, and its "pick" option leads to the
        // picker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(MineFixture.popup().getContentView().findViewById(AppResources.id.view_popup_select_pic_tv_pic));
        Intent picked = new Intent();
        for (String name : Arrays.asList("a.png", "b.png")) {
            File image = new File(activity.getCacheDir(), name);
            // Real PNG bytes are needed because native graphics mode decodes them. Files.copy
            // fails if the target already exists.
            Files.copy(new File("src/main/res/mipmap/logo.png").toPath(), image.toPath());
            // The first file creates the ClipData and later files are added as items, giving two
            // URIs in pick order.
            if (picked.getClipData() == null) picked.setClipData(ClipData.newRawUri(name, Uri.fromFile(image)));
            else picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(image)));
        }
        MineFixture.answerPicker(activity, picked);

        click(activity.findViewById(AppResources.id.activity_base_blue_tv_menu));
        waitFor(() -> fx.server.feedback.size() == 1);
        JSONObject feedback = fx.server.feedback.get(0);
        assertEquals("2", feedback.getString("scene"));
        assertEquals("2", feedback.getString("type"));
        assertEquals("进度查不到", feedback.getString("content"));
        assertEquals("me@example.com", feedback.getString("email"));
        // Image references come joined by ';', one per uploaded file.
        assertEquals(2, feedback.getString("images").split(";").length);
        assertEquals(2, fx.server.uploads.size());
        waitFor(activity::isFinishing);
        assertEquals("感谢宝贵意见，我们会尽快回复！", ShadowToast.getTextOfLatestToast());
        // Once sent, the local copies in the upload folder are gone.
        assertTrue(new File(AdviceActivity.uploadPath).list().length == 0);
    }
}
