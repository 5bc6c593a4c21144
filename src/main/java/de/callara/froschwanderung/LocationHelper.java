/*
 * Reports the device's last known position, with a place name, to a callback on the main thread.
 * getLocation first checks fine-location permission. If it is granted, it asks the fused provider
 * for the last location, reverse-geocodes it on a new thread and posts the name and coordinates
 * back through a main-looper Handler. If it is not granted, it requests the permission from the
 * context, which must then be a MainActivity. When no last location is available, the callback is
 * never called.
 */
package de.callara.froschwanderung;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

    private final Context context;
    private final FusedLocationProviderClient fusedLocationProviderClient;

    public interface LocationCallback {
        void onLocationResult(String areaName, double latitude, double longitude);
    }

    public LocationHelper(Context context) {
        this.context = context;
        this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Returns true if either the GPS or the network provider is switched on. This does not depend
     * on permission, and getLocation does not call it.
     */
    public boolean isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns at once. The result arrives later, or not at all when there is no last location or
     * no permission yet.
     */
    public void getLocation(LocationCallback callback) {
        // Überprüfen, ob die Standortberechtigung erteilt wurde
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Abruf des letzten bekannten Standorts über FusedLocationProviderClient
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                // The last known location may be null, for example when no fix has been made yet.
                // A failed request counts the same, since getResult would throw for it.
                Location lastLocation = task.isSuccessful() ? task.getResult() : null;

                if (lastLocation != null) {
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();

                    // The lookup may block on the network, so it runs off the main thread and
                    // the answer is handed back to the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // Wraps the callback so that each of the three result paths below posts to the
                    // main thread. Latitude and longitude pass through unchanged.
                    LocationCallback onMainThread = (areaName, lat, lon) -> mainHandler.post(() -> callback.onLocationResult(areaName, lat, lon));
                    new Thread(() -> {
                        // Geocoder verwenden, um den Standortnamen zu bestimmen
                        Geocoder geocoder = new Geocoder(context, Locale.GERMANY);
                        try {
                            // Asks for at most one address. A null or empty list, a missing or
                            // empty locality, or an IOException all give "Unbekannter Ort", and
                            // the real coordinates are still passed.
                            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                            if (addresses != null && !addresses.isEmpty()) {
                                String locality = addresses.get(0).getLocality();
                                if (locality == null || locality.isEmpty()) {
                                    locality = "Unbekannter Ort";
                                }
                                onMainThread.onLocationResult(locality, latitude, longitude);
                            } else {
                                onMainThread.onLocationResult("Unbekannter Ort", latitude, longitude);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            onMainThread.onLocationResult("Unbekannter Ort", latitude, longitude);
                        }
                    }).start();
                }
            });
        } else {
            // The cast requires the context to be a MainActivity. The answer arrives in that
            // activity's onRequestPermissionsResult with request code 1. This call ends without a
            // callback, so getLocation must be called again after the permission is granted.
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
}
