// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location, served
// only by Google's Maven repository). Reports what Android's LocationManager has: the newest last known
// fix of its providers, and updates from the provider that fits the request's priority.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The choice goes by fix time alone, so a recent coarse network fix wins over an
                // older GPS one, where the real client returns the fused provider's own last
                // location.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        String provider = providerFor(request.getPriority());
        if (provider == null) {
            return Tasks.forException(new IllegalStateException("No location provider enabled"));
        }
        removeListener(callback);
        final int maxUpdates = request.getNumUpdates();
        LocationListener listener = new LocationListener() {
            private int updates = 0;

            @Override
            public void onLocationChanged(Location location) {
                updates++;
                if (updates >= maxUpdates) {
                    removeListener(callback);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            synchronized (listeners) {
                listeners.put(callback, listener);
            }
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            removeListener(callback);
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Tasks.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /** The enabled provider that suits the priority best, or any enabled one. */
    private String providerFor(int priority) {
        // The real client fuses several sources; this stub feeds the callback from one provider
        // only, and a priority it does not prefer, such as low power, is served by the network
        // provider when that one is on.
        String preferred;
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                preferred = LocationManager.GPS_PROVIDER;
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                preferred = LocationManager.PASSIVE_PROVIDER;
                break;
            default:
                preferred = LocationManager.NETWORK_PROVIDER;
                break;
        }
        List<String> enabled = locationManager.getProviders(true);
        if (enabled.contains(preferred)) {
            return preferred;
        }
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            if (enabled.contains(provider)) {
                return provider;
            }
        }
        return enabled.isEmpty() ? null : enabled.get(0);
    }
}
