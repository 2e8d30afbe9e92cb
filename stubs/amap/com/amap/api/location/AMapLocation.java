// Stand-in for the AMap location SDK (com.amap.api.location), which is not served: a plain version over Android's LocationManager.
package com.amap.api.location;

/** One fix: error code 0 with latitude, longitude, province and city ("" when unknown), or a non-zero code with its reason. */
public class AMapLocation {
    /** No location permission was granted. */
    static final int ERROR_CODE_NO_PERMISSION = 12;
    /** The device holds no last known location. */
    static final int ERROR_CODE_NO_FIX = 4;
    /**
     * AMap's class extends android.location.Location; this stub holds only these fields.
     */
    private final int errorCode;
    private final String errorInfo;
    private final double latitude, longitude;
    private final String province, city;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String province, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorInfo() { return errorInfo; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getProvince() { return province; }

    public String getCity() { return city; }
}
