package com.quamevio.dejiaassistant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.quamevio.dejiaassistant.storage.ServerConfig;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * Background service that registers for network and GPS location updates and writes the latest
 * coordinates and reverse-geocoded place names into ServerConfig fields.
 */
public class DbuyService extends Service {
	private LocationManager locationManager;
	/**
	 * Static reference to the running service, set in onCreate.
	 */
	public static DbuyService instance;
	LocationListener locationListener = new LocationListener() { // 位置改变后调用
        public void onLocationChanged(Location location) {
            final double latitude = location.getLatitude(); // 纬度
            final double longitude = location.getLongitude(); // 经度
            // Every fix from either provider triggers a new reverse geocode, off the main thread,
            // as the lookup can block on network I/O.
            new Thread(new Runnable() {
                public void run() {
                    reverseGeocode(latitude, longitude);
                }
            }).start();
        }
 
        public void onProviderDisabled(String provider) {
 
        }
        public void onProviderEnabled(String provider) { // 位置提供者启动后调用
 
        }
        public void onStatusChanged(String provider, int status,
                Bundle extras) { // 位置状态发生改变后调用 
 
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
     
    @Override
    public void onCreate() {
    	super.onCreate();
    	instance=this;
        startLocationUpdates();
    }
    private void startLocationUpdates() {
        // hasLocationProvider also assigns locationManager, so it must run before the
        // isProviderEnabled calls below.
        if (hasLocationProvider()) { 
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // A 2000 ms minimum interval and a 0 m minimum distance request a fix about every
                // two seconds, even without movement. Both providers share one listener, so fixes
                // from both arrive.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListener);
            }
 
        }
    }
    private void reverseGeocode(double latitude, double longitude) { //逆向获取地理位置
    	// Latitude goes to ratioWidth and longitude to ratioHeight. They are stored before
    	// geocoding, so they are kept even when the lookup fails or finds nothing.
    	ServerConfig.ratioWidth= latitude;
        ServerConfig.ratioHeight = longitude;
        Geocoder geocoder = new Geocoder(this);
        String format = "定位信息：经度:%1$s纬度:%2$s";
        LogUtils.d(String.format(format, latitude, longitude));
        try {
            // Asks for at most one address. The call can block on network I/O.
            List<Address> addFromLocation = geocoder.getFromLocation(latitude, longitude, 1);
            if (addFromLocation != null && addFromLocation.size() > 0) {
                Address address = addFromLocation.get(0);
                String contry = address.getCountryName();
                String city = address.getLocality();
                // If either part is null, string concatenation puts the text "null" into the
                // result.
                String street = address.getSubLocality()+address.getThoroughfare();
                ServerConfig.secondaryUrl = contry;
        		ServerConfig.fallbackUrl = street;
        		ServerConfig.tertiaryUrl = city;
                format = "定位信息：国家:%1$s城市:%2$s周边：%3$s";
                LogUtils.d(String.format(format, contry, city , street ));
            }
        } catch (Exception e) {
            // On failure, such as an IOException from the geocoder, the place names from the
            // previous fix remain.
            e.printStackTrace();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the updates again.
        return Service.START_STICKY;
    }
     
        /**
         * 是否有存在的定位提供者
         */
        public boolean hasLocationProvider() {
            // Side effect: this call sets the locationManager field that the other methods use.
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gps || network;
        }
         
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (locationManager != null) {
                // Unregisters the shared listener from both providers.
                locationManager.removeUpdates(locationListener);
            }
        }
}
