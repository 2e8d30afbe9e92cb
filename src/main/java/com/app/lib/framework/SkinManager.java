/*
 * Static store of skin settings read from app assets. The current skin name lives in shared
 * preferences, and loadConfig reads local_config/<skin>/config.json into color, font, image and
 * config maps. Getters look values up in those maps and fall back to a caller default when a map
 * is missing or a value fails to parse. Image helpers build asset paths or decode bitmaps from the
 * skin's image folder. init must run first, because it stores the context that every asset read
 * and resource fallback uses.
 */
package com.app.lib.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppResources;
import com.bb.lib.util.SpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinManager {
    public final static String PREFS_NAME = "SkinConfig";
    public final static String CUR_SKIN_KEY = "curSkinTypeKeyStr";
    /**
     * Holds the raw text of the asset last passed to init, not a skin name.
     */
    public static String currentSkin;
    private static Context appContext;

    private static Map<String, String> colorMap;
    private static Map<String, String> fontMap;
    private static Map<String, Object> imageMap;
    private static Map<String, Object> configMap;

    /**
     * Keyed by the whole JSON text, so identical text is parsed once and shared by init and
     * parseArray. Entries are never removed.
     */
    private static Map<String,JSONObject> jsonCache = new HashMap<>();

    public static void init(Context context, String assetName) {
        appContext = context;
        String jsonStr = readAsset(assetName);
        if (jsonStr == null) {
            // A missing or unreadable asset keeps the previous maps, as a parse failure does.
            return;
        }
        try {
            JSONObject jsonObject = null;
            // The text is parsed only to check and cache it. A JSONException skips both setting
            // currentSkin and loadConfig.
            if (!jsonCache.containsKey(jsonStr)) {
                jsonObject = new JSONObject(jsonStr);
                jsonCache.put(jsonStr,jsonObject);
            }
            currentSkin = jsonStr;
            // Which config loads depends on the skin type in preferences, not on the asset just
            // read.
            SkinManager.loadConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get json string from android assets folder
     *
     * @param url relative url of asset folder
     * @return json string
     */
    private static String readAsset(String url) {
        // Reads the asset in one call into a buffer sized by available() and decodes it as UTF-8.
        // Any exception, such as a missing asset, is printed and yields null.
        String result = null;
        try {
            AssetManager assetManager = appContext.getResources().getAssets();
            InputStream inputStream = assetManager.open(url);
            if (inputStream != null) {
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                result = new String(buffer,"UTF-8");
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns each object in the named array into a map holding exactly the given keys. A missing or
     * empty array gives an empty list. Text that fails to parse, or an element that is not an
     * object, ends the scan with the maps collected so far.
     */
    public static List<Map<String,String>> parseArray(String jsonStr, String arrayName, String[] keys){
        List<Map<String, String>> result = new ArrayList<>();
        try {
            JSONObject jsonObject = null;
            if (jsonCache.containsKey(jsonStr)) {
                jsonObject = jsonCache.get(jsonStr);
            } else {
                jsonObject = new JSONObject(jsonStr);
                jsonCache.put(jsonStr, jsonObject);
            }
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray(arrayName);
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            String v = null;
                            for (String key : keys) {
                                try {
                                    if (obj.has(key)) {
                                        v = obj.getString(key);
                                        map.put(key, v);
                                    } else {
                                        map.put(key, "");
                                    }
                                } catch (Exception e) {
                                    v = null;
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            // v is set only by a present key, and it is cleared when a lookup
                            // throws. With keys {"a","b"}, the object {"b":"x"} is kept as {a:"",
                            // b:"x"}, while {} is dropped. An empty keys array drops every object.
                            if (v != null) {
                                result.add(map);
                            }
                        }
                    }
                }
                return result;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Parses the text on every call without the cache. Bad text or a missing key prints the error
     * and returns null.
     */
    public static String getJsonValue(String jsonStr, String key){
        String v = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            v = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    public static void loadConfig() {
        // For example, skin type "blue" reads local_config/blue/config.json.
        String info = SkinManager.readAsset( "local_config/" + getCurSkinType() + "/config.json");
        if (!TextUtils.isEmpty(info)) {
            // Empty or unreadable config keeps the previous maps. A section missing from the file
            // leaves its map null, which the getters treat as no data.
            Map<String, Object> map = (Map<String, Object>) JSON.parse(info);
            colorMap = (Map<String, String>) map.get("color");
            imageMap = (Map<String, Object>) map.get("image");
            configMap = (Map<String, Object>) map.get("config");
            fontMap = (Map<String, String>) map.get("font");
        }
    }

    public static List<String> getConfigList(String key, String subKey) {

        List<String> list = new ArrayList<>();

        if (configMap != null) {
            // Each list entry contributes its subKey value, or null when the entry lacks it. A
            // null configMap gives an empty list.
            List<Map<String, String>> lst = (List<Map<String, String>>) configMap.get(key);
            for (int i = 0; i < lst.size(); i++) {
                list.add(lst.get(i).get(subKey));
            }
        }
        return list;
    }

    /**
     * Get color value
     *
     * @param colorKey  color key
     * @param defaultId default id
     * @return color value
     */
    public static int getColor(String colorKey, int defaultId) {
        int color = defaultId;
        if (colorMap != null) {
            try {
                // A value such as "#FF0000" parses to opaque red. A missing key or malformed value
                // is caught and gives defaultId.
                color = Color.parseColor(colorMap.get(colorKey));
            } catch (Exception e) {
                color = defaultId;
            }
        }
        return color;
    }

    public static int getFontSize(String fontKey, int defaultId) {
        int font = defaultId;
        if (fontMap != null) {
            try {
                // Sizes are stored as decimal strings, so "14" gives 14. Null or non-numeric text
                // falls back to defaultId.
                font = Integer.parseInt(fontMap.get(fontKey));
            } catch (Exception e) {
                font = defaultId;
            }
        }

        return font;
    }

    /**
     * Get image base path
     *
     * @return base path value
     */
    public static String getImageBasePath() {
        return "file:///android_asset/" + "local_config/" + getCurSkinType() + "/image/";
    }

    public static String getImagePath(String filename, String placeId) {

        StringBuilder sb = new StringBuilder();
        sb.append( "file:///android_asset/")
                .append("local_config/")
                .append(getCurSkinType()).append("/image/");
        String path;
        // With image entries, the file name comes from imageMap[filename][placeId] and is appended
        // to the skin folder. Without them, the path points to a bundled banner resource.
        if (imageMap != null && imageMap.size() > 0) {
            path = sb.append(((Map<String, String>) imageMap.get(filename)).get(placeId)).toString();
        } else {
            path = "android.resource://" + appContext.getPackageName() + "/" + AppResources.mipmap.banner1;
        }
        return path;
    }

    public static String getImageName(String imageKey, String imageId) {
        String name = "";
        if (imageMap != null) {
            name = ((Map<String, String>) imageMap.get(imageKey)).get(imageId);
        }
        return name;
    }

    public static Drawable getImageDrawable(String imageName, int defaultId) {
        Drawable drawable;
        // TextUtils.isEmpty covers both null and "", so having no skin selected goes straight to
        // the bundled resource.
        if (TextUtils.isEmpty(getCurSkinType())) {
            drawable = appContext.getResources().getDrawable(defaultId);
        } else {
            String assetName = "local_config/" + SkinManager.getCurSkinType() + "/image/" + imageName;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(appContext.getResources().getAssets().open(assetName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // decodeStream gives null for undecodable data, and an IOException also leaves bitmap
            // null. Both cases use defaultId.
            if (bitmap == null) {
                drawable = appContext.getResources().getDrawable(defaultId);
            } else {
                drawable = new BitmapDrawable(appContext.getResources(), bitmap);
            }
        }

        return drawable;
    }

    public static Drawable getImageDrawable(String imageName) {
        Drawable drawable = null;
        String assetName = "local_config/" + SkinManager.getCurSkinType() + "/image/" + imageName;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(appContext.getResources().getAssets().open(assetName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike the two-argument overload, any failure returns null and no empty-skin check is
        // made.
        if (bitmap != null) {
            drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        }
        return drawable;
    }


    /**
     * Read from preferences on every call, so setCurSkinType affects path lookups at once. The
     * maps change only when loadConfig runs again.
     */
    public static String getCurSkinType() {
        return SpHelper.getInstance(PREFS_NAME).getString(CUR_SKIN_KEY);
    }

    public static void setCurSkinType(String skinType) {
        SpHelper.getInstance(PREFS_NAME).put(CUR_SKIN_KEY, skinType);
    }
}
