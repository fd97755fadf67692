package com.samsung.wifitransfer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Process entry point. Keeps the application context for the static helpers, and starts what
 * nothing else starts: the engine, the broadcast receiver and UTRService.
 */
public class UTRApplication extends Application {

    /**
     * Set in onCreate; until then it is null, so static helpers must not call getContext before
     * the Application is created.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keep this before initializeEngine, so getContext is already set for anything the engine
        // reaches while it starts.
        mContext = getApplicationContext();

        // UTRService compares the top process with this id to tell whether the app is in the
        // background.
        UTREngine.saveProcessID();
        UTREngine.initializeEngine(this);

        // The same actions UTRBroadcastReceiver.onReceive switches on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // Registered on the application for the whole process and never unregistered here.
        registerReceiver(new UTRBroadcastReceiver(), filter);

        // Every Call* event posted by the screens is handled only by this service.
        startService(new Intent(this, UTRService.class));
    }
}
