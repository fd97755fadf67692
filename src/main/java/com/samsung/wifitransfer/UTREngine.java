/*
 * Holds the app's Wi-Fi transfer state in static fields and forwards most operations to one SoftAP
 * created by initializeEngine. The command methods do nothing until that SoftAP exists, but the
 * event accessors dereference it directly, so initializeEngine must run before them. Setup hooks
 * the SoftAP ready event, so readiness posts a receiver-start message on the EventBus and sets the
 * ready flag. The PIN, peer type, connected address and idle flag stay in memory for other classes
 * to read. The device name and a saved process id live in default shared preferences.
 */
package com.samsung.wifitransfer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.samsung.wifitransfer.connectionmodule.SoftAP;
import com.samsung.wifitransfer.connectionmodule.SoftAPClient;
import com.samsung.wifitransfer.connectionmodule.SoftAPInfo;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.List;

/**
 * Initialize all the entities needed for the application.
 * Register events to watch and react on those events.
 */
public final class  UTREngine {
    private static WifiManager mManager = null;
    private static SoftAP mSoftAP = null;
    /**
     * Device name from the last connect call; null until then.
     */
    private static String mSoftAPName = null;
    /**
     * Makes initializeEngine run its setup only once per process.
     */
    private static boolean mIsInitialized = false;
    /**
     * Set to true by the ready listener added in registerEvents.
     */
    private static boolean mIsSoftAPReady;
    private static boolean mIsReceiverIdle = false;
    private static PeerType mType;
    /**
     * Null until generatePinCode runs; startSoftAP passes it on as is.
     */
    private static String mPIN;
    /**
     * Always holds an address whose last group was rewritten by setConnectedIP.
     */
    private static String mConnectedIP;

    private static IEventListener<Void> mSoftAPReadyListener;
    public static void setSoftAPReady(boolean pIsSoftAPReady) {
        UTREngine.mIsSoftAPReady = pIsSoftAPReady;
    }

    public static boolean isSoftAPReady() {
        return mIsSoftAPReady;
    }

    public static void initializeEngine(Context context) {
        if (!mIsInitialized) {
            // Later calls are ignored, so the WifiManager always comes from the first context
            // passed in.
            mManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // The SoftAP must exist before registerEvents runs, because SoftAPReady dereferences
            // it.
            mSoftAP = new SoftAP(mManager);
            mIsInitialized = true;
            registerEvents();
        }
    }


    private static void registerEvents(){
        mSoftAPReadyListener = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // The receiver-start message is posted before the ready flag is set.
                EventBus.getDefault().post(new TransferOperation.CallStartReceiver());
                UTREngine.setSoftAPReady(true);
            }
        };

        SoftAPReady().addEventListener(mSoftAPReadyListener);

    }
    public static PeerType getType() {
        return mType;
    }

    public static void setType(PeerType type) {
        mType = type;
    }

    public static SoftAP.WIFI_AP_STATE getSoftAPState() {
        // Falls back to UNKNOWN before initialization instead of failing.
        return mSoftAP != null ? mSoftAP.getWifiApState() : SoftAP.WIFI_AP_STATE.WIFI_AP_STATE_UNKNOWN;
    }

    public static SoftAPClient.SOFTAP_CLIENT_STATE getSoftAPClientState() {
        return mSoftAP != null ? mSoftAP.getSoftAPClientState() : SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_UNKNOWN;
    }

    public static void setSoftAPClientState(SoftAPClient.SOFTAP_CLIENT_STATE softAPClientState) {
        if (mSoftAP != null) {
            mSoftAP.setSoftAPClientState(softAPClientState);
        }
    }

    public static void setSoftApList(List<SoftAPInfo> softApList) {
        // Lists arriving before initialization are dropped.
        if (mSoftAP != null) {
            mSoftAP.setSoftAPClientList(softApList);
        }
    }

    public static Event<Void> SoftApDeviceSameName() {
        // Like the other event accessors, this requires initializeEngine to have run, because
        // mSoftAP is used without a null check.
        return mSoftAP.SoftApClientDeviceSameName();
    }

    public static String generatePinCode() {
        SecureRandom randomGenerator = new SecureRandom();
        // nextInt(9999) yields 0 to 9998, padded to four digits, so 42 becomes 0042 and 9999 is
        // never produced.
        mPIN = String.format("%04d", randomGenerator.nextInt(9999));
        return mPIN;
    }

    public  static void startSoftAP() {
        if (mSoftAP != null) {
            // Uses the saved device name and the last generated PIN; either is null if it was
            // never set.
            mSoftAP.start(getDeviceName(), mPIN);
        }
    }

    public static void stopSoftAP() {
        if (mSoftAP != null) {
            mSoftAP.stop();
        }
    }

    public static void scanNetworks() {
        if (mSoftAP != null) {
            mSoftAP.scanNetworks();
        }
    }

    public static void connect(SoftAPInfo softApInfo,String pin) {
        if (mSoftAP != null) {
            mSoftAP.connect(softApInfo,pin);
            // The name is recorded only after connect is delegated, and only once the engine
            // exists.
            mSoftAPName = softApInfo.getDeviceName();

        }
    }

    public static String getSoftAPName(){
        return mSoftAPName;
    }

    public static void resetWifiConfiguration(){
        if(mSoftAP != null) {
            mSoftAP.resetWifiConfiguration();
        }
    }

    public static void saveWifiConfiguration(){
        if(mSoftAP != null){
            mSoftAP.saveWifiConfiguration();
        }
    }

    public static Event<List<SoftAPInfo>> SoftAPInfoListEvent() {
        return mSoftAP.SoftApInfoListEvent();
    }

    public static Event<String> SoftAPEventConnected() {
        return mSoftAP.SoftAPConnected();
    }

    public static Event<Void> SoftAPReady() {
        return mSoftAP.SoftAPReady();
    }

    public static Event<Void> SoftAPEventDisconnected() {
        return mSoftAP.SoftAPDisconnected();
    }

    public static void disconnect() {
        // Only disconnects while the current Wi-Fi network's extra info contains UTR_, as
        // isConnected checks.
        if (isConnected()) {
            mSoftAP.disconnect();
        }
    }

    public static void saveProcessID(){
        // new Handler() binds to the calling thread's Looper, so the caller needs a thread with
        // one; the lookup runs one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) UTRApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
                if(processList != null) {
                    // Stores the pid of the first listed process, or 0 for an empty list; a null
                    // list leaves the saved value unchanged.
                    int pid = processList.isEmpty() ? 0 : processList.get(0).pid;
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
                    SharedPreferences.Editor spe = sharedPreferences.edit();
                    spe.putInt("processID", pid);
                    spe.commit();
                }
            }
        }, 1000);
    }

    public static int getProcessID(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
         // Returns 0 when no id has been saved.
         return  sharedPreferences.getInt("processID", 0);
    }

    public static String getDeviceName() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
        // Returns null when no device name has been saved.
        return sharedPreferences.getString(UTRApplication.getContext().getString(R.string.device_name), null);
    }

    public static void setDeviceName(String deviceName) {
        // Empty names are ignored and keep the previous value; deviceName must not be null.
        if(!deviceName.isEmpty()){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
            SharedPreferences.Editor spe = sharedPreferences.edit();
            spe.putString(UTRApplication.getContext().getString(R.string.device_name), deviceName);
            spe.commit();
        }
    }

    public static void setConnectedIP(String connectedIP) {
        mConnectedIP = connectedIP.replaceAll("\\.\\d+$", ".1");
    }

    public static String getConnectedIP() {
        return mConnectedIP;
    }

    public static void forgetNetwork() {
        if(mSoftAP != null){
            mSoftAP.forgetNetwork();
        }
    }

    public static boolean isAirplaneModeOn() {
        // A missing setting counts as off.
        return Settings.Global.getInt(UTRApplication.getContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static void setReceiverIdle(boolean isReceiverIdle) {
        mIsReceiverIdle = isReceiverIdle;
    }

    public static boolean isReceiverIdle() {
        return mIsReceiverIdle;
    }

    public static String getPIN() {
        return mPIN;
    }

    public static boolean isConnected() {
        boolean is_connected = false;
        ConnectivityManager connMgr = (ConnectivityManager) UTRApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only for a connected Wi-Fi network whose extra info contains UTR_; any other Wi-Fi
        // network, or none, gives false.
        if (wifi != null && wifi.isConnected() && wifi.getExtraInfo() != null && wifi.getExtraInfo().contains("UTR_")) {
            is_connected = true;
        }
        return is_connected;
    }

}
