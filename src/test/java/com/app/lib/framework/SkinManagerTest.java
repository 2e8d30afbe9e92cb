/*
 * Robolectric tests of SkinManager lookups for each skin the assets hold. Native graphics mode
 * lets images really be decoded. A skin is chosen by setting its type and then loading its config.
 * Colours, font sizes, image paths and the tab bar lists are then looked up, and the image files
 * are opened through the asset manager to prove they exist and to compare their pixels. A second
 * test checks the defaults for missing keys and that a failed load keeps the skin loaded before
 * it.
 */
package com.app.lib.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Skin lookups as the screens make them, for each shipped skin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinManagerTest {
    /**
     * Image paths come back as asset URIs; pixel strips this prefix to open the same file through
     * AssetManager.
     */
    private static final String ASSET = "file:///android_asset/";
    /**
     * Every skin must define each of these colours. The default of 7 is the sentinel: getting 7
     * back means the key was missing.
     */
    private static final String[] COLORS = {"ColorTitleLeft", "ColorTitleRight", "ColorStroke", "ColorMineBorder",
            "ColorMineAuth", "ColorMineKeFuLeft", "ColorMineKeFuRight"};
    private static final String[] IMAGES = {"Splash", "MineLogin", "MineTitleBg", "MineXiaoXi", "MineDaiKuan",
            "MineUserPhone", "QianDaiTuiJian", "QianDaiItemHot", "BaiJinKaTuiJian", "BaiJinKaYinHang",
            "BaiJinKaItemTuiJian", "LocationIcon"};

    /**
     * The type must be set before loadConfig, which reads the config of the current type.
     */
    private static void use(String skin) {
        SkinManager.setCurSkinType(skin);
        SkinManager.loadConfig();
    }

    /** The colour of the image an asset URI points at. */
    private static int pixel(String uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(uri.substring(ASSET.length()))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(0, 0);
        }
    }

    @Test
    public void everySkinResolvesItsColoursImagesAndTabs() throws Exception {
        // Before any use call, the current skin is "normal".
        assertEquals("normal", SkinManager.getCurSkinType());
        String[] skins = {"normal", "daikuanyi", "majiabao"};
        // These are the expected ColorTitleRight values, in the same order as skins.
        int[] titleRight = {0xFF4275E4, 0xFFF2552C, 0xFF1FA67A};
        int[] loginPixels = new int[3];
        for (int i = 0; i < skins.length; i++) {
            use(skins[i]);
            assertEquals(titleRight[i], SkinManager.getColor("ColorTitleRight", 0));
            for (String key : COLORS) {
                assertNotEquals(skins[i] + " " + key, 7, SkinManager.getColor(key, 7));
            }
            for (String key : IMAGES) {
                String path = SkinManager.getImagePath(key, "iconUrlNor");
                // indexOf must be 0, so each image path starts with that skin's own image folder,
                // such as local_config/daikuanyi/image/.
                assertEquals(skins[i] + " " + key, 0, path.indexOf(ASSET + "local_config/" + skins[i] + "/image/"));
                pixel(path);
            }
            loginPixels[i] = pixel(SkinManager.getImagePath("MineLogin", "iconUrlNor"));
            assertEquals(2, SkinManager.getFontSize("MineBorder", 0));

            List<String> names = SkinManager.getConfigList("Tabbar", "name");
            List<String> normal = SkinManager.getConfigList("Tabbar", "iconUrlNor");
            List<String> selected = SkinManager.getConfigList("Tabbar", "iconUrlSel");
            // The third skin, at index 2, has 3 tabs; the other two have 4.
            assertEquals(i == 2 ? 3 : 4, names.size());
            for (int t = 0; t < names.size(); t++) {
                // For each tab, the normal and selected icons must differ in their top-left pixel.
                assertNotEquals(pixel(SkinManager.getImageBasePath() + normal.get(t)),
                        pixel(SkinManager.getImageBasePath() + selected.get(t)));
            }
            if (i == 2) {
                assertEquals(Arrays.asList("资讯", "征信", "我的"), names);
            }
        }
        // Only neighbouring skins are compared, so the first and third login images may match.
        assertNotEquals(loginPixels[0], loginPixels[1]);
        assertNotEquals(loginPixels[1], loginPixels[2]);
    }

    @Test
    public void missingKeysFallBackToTheDefaults() {
        use("daikuanyi");
        assertEquals(0xFF123456, SkinManager.getColor("NoSuchColor", 0xFF123456));
        assertEquals(5, SkinManager.getFontSize("NoSuchFont", 5));
        assertNull(SkinManager.getImageDrawable("no_such_image.png"));
        // a skin whose config is missing keeps the skin loaded before
        use("no_such_skin");
        // 0xFFF2552C is daikuanyi's ColorTitleRight from the first test, so the skin loaded before
        // is still in use.
        assertEquals(0xFFF2552C, SkinManager.getColor("ColorTitleRight", 0));
        // so does an init whose asset is missing
        SkinManager.init(RuntimeEnvironment.getApplication(), "local_config/no_such_skin/config.json");
        assertEquals(0xFFF2552C, SkinManager.getColor("ColorTitleRight", 0));
    }
}
