// Stand-in for the AMap location SDK (com.amap.api.location), which is not served: a plain version over Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * startLocation reports, on the main thread, the newest last known location Android's LocationManager holds
 * (GPS or network), with province and city from the Geocoder when one is present; else an error.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private volatile boolean running;

    public AMapLocationClient(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

    public void setLocationListener(AMapLocationListener locationListener) { listener = locationListener; }

    /**
     * The option is stored but never read. Each startLocation gives one fix, unlike AMap, which
     * follows the option's mode and interval.
     */
    public void setLocationOption(AMapLocationClientOption locationOption) { option = locationOption; }

    /** Looks the fix (and its address, which may need the network) up on a worker thread. */
    public void startLocation() {
        running = true;
        new Thread(() -> {
            final AMapLocation result = locate();
            main.post(() -> {
                if (running && listener != null) listener.onLocationChanged(result);
                running = false;
            });
        }, "location").start();
    }

    public void stopLocation() { running = false; }

    public void onDestroy() {
        running = false;
        listener = null;
    }

    private AMapLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last;
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission", 0, 0, "", "");
            } catch (IllegalArgumentException e) {
                continue; // a provider this device does not have
            }
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
        }
        if (best == null) return new AMapLocation(AMapLocation.ERROR_CODE_NO_FIX, "no location available", 0, 0, "", "");
        String province = "", city = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    province = address.getAdminArea() == null ? "" : address.getAdminArea();
                    city = address.getLocality() == null ? "" : address.getLocality();
                }
            } catch (Exception e) {
                // no address: province and city stay ""
            }
        }
        return new AMapLocation(0, "", best.getLatitude(), best.getLongitude(), province, city);
    }
}
