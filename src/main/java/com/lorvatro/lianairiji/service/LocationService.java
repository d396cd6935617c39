/*
 * Runs as a location-typed foreground service that, while the user is logged in and has sharing
 * switched on, registers one listener with the GPS and network providers and forwards fixes to the
 * server. onCreate sets up the preferences, the location manager and a single-thread executor.
 * onStartCommand promotes the service to the foreground first, then checks the settings and
 * permissions, and starts listening only once. Every fix, whether from the listener or a last
 * known location, goes through report, which rechecks the settings, throttles uploads and hands
 * geocoding, the battery reading and the upload to the executor. onDestroy unregisters the
 * listener and shuts the executor down, after which report ignores late fixes.
 */
package com.lorvatro.lianairiji.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.log.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shares this device's position with the partner while location sharing is on. Started by
 * NewMainActivity.startServiceByOption (startForegroundService from API 26, startService below).
 * It listens to the GPS and network providers and sends every fix to /qinglv/position/save through
 * SealHttpAction.uploadPoints on a background thread.
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";
    private static final String CHANNEL_ID = "lianairiji_location";
    /**
     * Each startForeground call uses this same id, so a repeated start replaces the ongoing
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /** Minimum time between updates asked of each provider. */
    private static final long MIN_TIME_MS = 60 * 1000L;
    /** Minimum movement between updates asked of each provider. */
    private static final float MIN_DISTANCE_M = 10f;
    /**
     * GPS and network often report the same moment; a fix arriving this soon after the previous
     * upload is dropped.
     */
    private static final long MIN_UPLOAD_GAP_MS = 10 * 1000L;

    private LocationManager locationManager;
    private SharedPreferencesSettings sps;
    private ExecutorService executor;
    /**
     * Set once at least one provider accepts the request, which keeps a repeated onStartCommand
     * from registering the listener again; it is read and written only on the main thread.
     */
    private boolean listening = false;
    /**
     * Wall-clock time of the last upload handed to the executor; the initial 0 lets the first fix
     * through. Only report reads or writes it, and report always runs on the main thread.
     */
    private long lastUploadAt = 0;

    /**
     * The same listener object is registered with both providers, so the single removeUpdates call
     * in onDestroy unregisters both. Its callbacks arrive on the main looper passed at
     * registration.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        // Abstract before API 30, so they are implemented for older devices.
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

    @Override
    public void onCreate() {
        super.onCreate();
        sps = new SharedPreferencesSettings(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 the service is started with startForegroundService and must call
        // startForeground, even when it is about to stop again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If promotion fails, the service stops before any listener is registered.
            if (!goForeground()) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // A start while sharing is off or permission is missing returns START_NOT_STICKY, so the
        // system does not bring the service back. The running case returns START_STICKY, so the
        // system recreates the service after killing it and calls this method again, possibly with
        // a null intent, which this method never reads.
        if (!shouldShare() || !hasLocationPermission()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every start request reaches this method; the flag turns the second and later requests
        // into no-ops as far as registration goes.
        if (!listening) {
            startListening();
        }
        return START_STICKY;
    }

    /** Sharing needs a logged-in user with the "locationStatus" switch on. */
    private boolean shouldShare() {
        // Both values are read fresh from preferences on each call, so report notices a logout or
        // a switched-off setting while the service is running.
        return !TextUtils.isEmpty(sps.getPreferenceValue("token", ""))
                && sps.getPreferenceValue("locationStatus", false);
    }

    private boolean hasLocationPermission() {
        // Either precision is enough here. In startListening, each provider request catches its
        // own SecurityException, so a refusal for one provider does not stop the other.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false instead of throwing, so onStartCommand can stop the service. From API 29 the
     * location service type is passed explicitly; older versions have no overload that takes a
     * type.
     */
    private boolean goForeground() {
        try {
            Notification notification = buildNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            return true;
        } catch (Exception e) {
            // API 34 refuses a location foreground service without a granted location permission.
            Logger.e(TAG, "startForeground failed: " + e);
            return false;
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only on first use, because getNotificationChannel returns
            // null until it exists. IMPORTANCE_LOW keeps the ongoing notification silent.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.couple_location_channel_name), NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_small_thing)
                .setContentTitle(getString(R.string.couple_location_notify_title))
                .setContentText(getString(R.string.couple_location_notify_text))
                .setOngoing(true);
        // A tap on the notification opens the app's launcher activity when one exists.
        // FLAG_IMMUTABLE is added from API 23, since newer platforms require every PendingIntent
        // to declare its mutability.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                piFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, piFlags));
        }
        return builder.build();
    }

    /** Asks both providers for updates and reports the newest last known fix at once. */
    private void startListening() {
        if (locationManager == null) {
            return;
        }
        // The newest fix wins. Example: a GPS fix from time 1000 and a network fix from time 5000
        // give the network fix. With one non-null fix, that fix is used; with none, nothing is
        // reported until the listener fires.
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Each provider delivers at most once a minute and only after 10 m of movement, on
                // the main looper.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M,
                        listener, Looper.getMainLooper());
                // Becomes true if either provider accepts. If both requests fail it stays false,
                // so the next onStartCommand tries to register again.
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                // Missing permission, or no such provider on this device.
                Logger.e(TAG, "requestLocationUpdates(" + provider + ") failed: " + e);
            }
            // The last-known lookup has its own try, so a failed update request still lets the
            // cached fix for that provider be read.
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.e(TAG, "getLastKnownLocation(" + provider + ") failed: " + e);
            }
        }
        if (best != null) {
            report(best);
        }
    }

    /** Sends one fix to the server on the background thread. Called on the main thread. */
    private void report(final Location location) {
        // Checking for a shut-down executor keeps a fix that arrives after onDestroy from calling
        // execute, which would throw RejectedExecutionException.
        if (location == null || executor == null || executor.isShutdown()) {
            return;
        }
        // Sharing was switched off or the user logged out since the service started.
        if (!shouldShare()) {
            // stopSelf leads to onDestroy, which removes the listener, so no further fixes arrive.
            stopSelf();
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a fix at 100000 ms is uploaded and sets lastUploadAt. A second provider's fix
        // at 104000 ms is only 4000 ms later, under 10000, and is dropped. A fix at 112000 ms goes
        // through.
        if (now - lastUploadAt < MIN_UPLOAD_GAP_MS) {
            return;
        }
        // The time is recorded before the upload runs, so a failed upload still blocks the next 10
        // seconds.
        lastUploadAt = now;
        // The coordinates and the application context are copied into locals, so the background
        // task touches neither the Location object nor the service.
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final Context context = getApplicationContext();
        // The single worker thread runs uploads one at a time, in the order they arrive, and keeps
        // the blocking geocoder lookup off the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String address = lookUpAddress(context, latitude, longitude);
                    new SealHttpAction(context).uploadPoints(address, latitude, longitude, batteryLevel(context));
                } catch (Exception e) {
                    Logger.e(TAG, "uploadPoints failed: " + e);
                }
            }
        });
    }

    /** The first address line for the coordinates, or "" when no geocoder answers. */
    private static String lookUpAddress(Context context, double latitude, double longitude) {
        // When a full first address line exists, it is returned. Otherwise the admin area,
        // locality, sub-locality and thoroughfare are joined with no separator, and empty parts
        // are skipped, so a result with only an admin area and a locality gives those two strings
        // run together. An absent geocoder, an empty result or any exception gives "".
        try {
            if (!Geocoder.isPresent()) {
                return "";
            }
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
                    return a.getAddressLine(0);
                }
                StringBuilder sb = new StringBuilder();
                for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare()}) {
                    if (!TextUtils.isEmpty(part)) {
                        sb.append(part);
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.e(TAG, "geocoder failed: " + e);
        }
        return "";
    }

    /** Battery charge in percent (0-100), or 0 when unknown; sent as "soc". */
    private static int batteryLevel(Context context) {
        // Tries the capacity property first. A reading outside 1..100, which includes an
        // unsupported property and a true 0%, falls back to the sticky ACTION_BATTERY_CHANGED
        // broadcast. Registering a null receiver returns that last broadcast without registering
        // anything.
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (capacity > 0 && capacity <= 100) {
                    return capacity;
                }
            }
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Example: level 45 on scale 50 gives 45*100/50 = 90. Integer division
                    // truncates, so level 1 on scale 3 gives 33.
                    return level * 100 / scale;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "battery level failed: " + e);
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new fixes from arriving. The executor is shut down next, which
        // lets a queued upload finish but rejects new ones; report checks isShutdown for that
        // reason.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listening = false;
        if (executor != null) {
            executor.shutdown();
        }
        // STOP_FOREGROUND_REMOVE exists from API 24; older versions use the boolean overload. Both
        // remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; returning null means no client can bind to it.
        return null;
    }
}
