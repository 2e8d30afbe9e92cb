// Stand-in for the AMap location SDK (com.amap.api.location), which is not served: a plain version over Android's LocationManager.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
