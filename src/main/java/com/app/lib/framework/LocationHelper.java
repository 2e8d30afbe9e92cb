/*
 * Runs one high-accuracy AMap location fix and turns it into a place name. On each callback it
 * writes the coordinates into AppConfig when the fix succeeds, then derives a display name from
 * the city or province. It stores that name in AppConfig.cityName, posts it on the default
 * EventBus inside a StringHolder and puts it in the given TextView. The last province and city are
 * kept in static fields shared by all instances.
 */
package com.app.lib.framework;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bb.lib.AppConfig;
import com.bb.lib.util.Logger;

public class LocationHelper {
    /**
     * Static and initially empty, so a failed fix falls back to the values from an earlier
     * successful one on any instance, or to the default text.
     */
    private static String province = "";
    private static String city = "";
    private Context context;
    private AMapLocationClient locationClient;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void startLocation(final TextView address) {
        // A new client is created on each call. stopLocation and destroyLocation act only on the
        // most recent one.
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        // Coordinates are stored as strings by concatenating the double with an
                        // empty string.
                        AppConfig.latitude = amapLocation.getLatitude() + "";//获取纬度
                        AppConfig.longitude = amapLocation.getLongitude() + "";//获取经度
                        province = amapLocation.getProvince();
                        city = amapLocation.getCity();
                        Logger.info("GDLocation", "location: " + province + city);
                    } else {
                        //定位失败
                        Logger.error("GDLocation", "ErrCode:" + amapLocation.getErrorCode()
                                + ", errInfo:" + amapLocation.getErrorInfo());
                    }
                } else {
                    Logger.error("GDLocation", "error");
                }
                // This runs after both success and failure, so AppConfig.cityName is set
                // either way. On failure it uses the last stored values or "全国".
                AppConfig.cityName = getLocationText().replace("市", "");
                // The same name goes to EventBus subscribers and to AppConfig, so both see the
                // value derived from this callback.
                org.greenrobot.eventbus.EventBus.getDefault().post(new StringHolder(AppConfig.cityName));
                // The TextView captured from startLocation is updated on every callback, including
                // failures.
                address.setText(getLocationText());
            }
        });

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        //返回地址信息
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Example: city "杭州市" gives "杭州". With no city and province "上海市", this returns "上海市", and
     * cityName becomes "上海" after the second replace. With neither, it returns "全国".
     */
    private static String getLocationText() {
        String text;
        if (TextUtils.isEmpty(city)) {
            if (TextUtils.isEmpty(province)) {
                text = "全国";
            } else {
                text = province;
            }
        } else {
            text = city.replace("市", "");
        }
        return text;
    }

    /**
     * Needs startLocation to have been called first, because locationClient is only assigned
     * there.
     */
    public void stopLocation() {
        locationClient.stopLocation();
    }

    public void destroyLocation() {
        locationClient.onDestroy();
    }
}
