/*
 * Turns system Wi-Fi broadcasts into calls on the UTRBroadcastListener singleton and keeps shared
 * state in UTREngine current. onReceive switches on the intent action and hands each case to one
 * handler: access point state, connectivity, network state, scan results, supplicant errors and
 * airplane mode. Scan results are filtered to networks whose SSID contains "UTR_". The rest of
 * each such SSID is Base64-decoded into a device name, stored in UTREngine, and then sent to
 * listeners. Joining such a network marks the client state CONNECTED, and a later Wi-Fi
 * DISCONNECTED state switches it back once and re-enables a saved network.
 */
package com.samsung.wifitransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.samsung.wifitransfer.connectionmodule.SoftAP;
import com.samsung.wifitransfer.connectionmodule.SoftAPClient;
import com.samsung.wifitransfer.connectionmodule.SoftAPInfo;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * This Broadcast Receiver class : to receive every event
 * and to send it back.
 * Network Events, IP Address, SoftAP on/off, List of Wifi
 * devices
 */

public class UTRBroadcastReceiver extends BroadcastReceiver {

    /**
     * Replaced by a new list on every scanResults call, so it only holds the latest scan's UTR_
     * entries.
     */
    private ArrayList<SoftAPInfo> mSoftAPList = null;
    /**
     * Fetched again from the passed context in each handler that needs it, not once per receiver.
     */
    private WifiManager mWifiManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read for every action, but only the connectivity and network-state cases use it, and
        // both skip their handler when the extra is absent.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        switch (intent.getAction()) {

            case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                int apState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Only the last decimal digit of the state is compared, so a value of 3 or 13 both
                // lead to softAPReady.
                if (3 == apState % 10) {
                    softAPReady();
                }
                // This check ignores the intent and reads the state UTREngine gets from its
                // SoftAP, which is UNKNOWN before the engine is initialized, so no disabled event
                // fires then.
                if(UTREngine.getSoftAPState() == SoftAP.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED){
                    softAPDisabled();
                }
                break;

            case android.net.ConnectivityManager.CONNECTIVITY_ACTION:
                if (networkInfo != null)
                    connected(networkInfo, context);
                break;
            // Network-state changes go only to the disconnect path; connections are detected
            // through the connectivity action above.
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                if (networkInfo != null)
                    disconnected(networkInfo, context);
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                scanResults(context);

                break;

            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                verifyWifiAuthentication(intent);
                break;

            case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                airPlaneMode();
                break;

            default:
        }

    }

    private void softAPDisabled() {
        UTRBroadcastListener.getInstance().fireSoftAPDisable();
    }

    private void verifyWifiAuthentication(Intent intent) {
        // The -1 default means an intent without the error extra never matches, so only
        // authentication failures reach listeners.
        int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
            UTRBroadcastListener.getInstance().fireConnectionError();
        }
    }

    private void airPlaneMode() {
        UTRBroadcastListener.getInstance().fireEventAirPlane();
    }

    /**
     * Called when the AP scan results are available.
     *
     * @param context A normal broadcast receiver callback context.
     */

    public void scanResults(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
        List<ScanResult> result = mWifiManager.getScanResults();
        // The list is created before the null check, so a null scan result still publishes an
        // empty list to the engine and listeners.
        mSoftAPList = new ArrayList<>();

        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).SSID.contains("UTR_")) {
                    ScanResult scanResult = result.get(i);
                    // Everything after the four-character prefix is decoded as Base64 without line
                    // wrapping and read as UTF-8 to form the shown device name.
                    String softAPDeviceNameBase64 = scanResult
                            .SSID.substring("UTR_".length());
                    try {
                        String softAPDeviceName = new String(
                                Base64.decode(softAPDeviceNameBase64,
                                        Base64.NO_WRAP), Charset
                                .forName("UTF-8"));
                        mSoftAPList.add(new SoftAPInfo(softAPDeviceName,
                                scanResult.SSID, getSecurity(scanResult)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.Log("UTRBroadcastReceiver.scanResults", "Base64-Error: " + e.getMessage());
                    }
                }
            }

        }

        // The engine is updated before listeners fire, so a listener that reads the list back
        // through UTREngine sees this scan.
        UTREngine.setSoftApList(mSoftAPList);
        UTRBroadcastListener.getInstance().fireEventListSoftAPInfo(mSoftAPList);
    }

    private boolean getSecurity(ScanResult scanResult) {
        String scanResultCapabilities = scanResult.capabilities;
        // Returns true as soon as the capabilities string contains any entry of SECURITY_MODES, so
        // the loop direction does not change the result; no match gives false.
        for (int i = UTRConstant.SECURITY_MODES.length - 1; i >= 0; i--) {
            if (scanResultCapabilities.contains(UTRConstant.SECURITY_MODES[i])) {
                return true;
            }
        }
        return false;
    }

    public void connected(NetworkInfo networkInfo, Context context) {
        // getExtraInfo() holds the network name here, when there is one; a non-UTR network leaves
        // the client state untouched.
        if (networkInfo.isConnected() && networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().contains("UTR_")) {
             mWifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (null != info) {
                int ip_address = info.getIpAddress();
                // getIpAddress packs the address with the lowest byte first, so each byte is
                // shifted and masked in turn: 0x0101A8C0 gives 192.168.1.1.
                String ipAddress = String.format("%d.%d.%d.%d",
                        ip_address & 0xff,//add(.) between group
                        ip_address >> 8 & 0xff,
                        ip_address >> 16 & 0xff,
                        ip_address >> 24 & 0xff);

                // The state is set before the event fires, so listeners that query UTREngine
                // already see CONNECTED.
                UTREngine.setSoftAPClientState(SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_CONNECTED);
                UTRBroadcastListener.getInstance().fireEventConnected(ipAddress);
            }
        }
    }

    public void disconnected(NetworkInfo networkInfo, Context context) {
        if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            if (networkInfo.getState() == android.net.NetworkInfo.State.DISCONNECTED) {
                // The CONNECTED guard means repeated DISCONNECTED broadcasts fire the event and
                // the reconnect only once per connection; non-Wi-Fi types are ignored above.
                if (UTREngine.getSoftAPClientState() == SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_CONNECTED) {
                    UTREngine.setSoftAPClientState(SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_DISCONNECTED);
                    UTRBroadcastListener.getInstance().fireEventDisconnected();
                    reconnectToLastNetwork(context);
                }
            }
        }
    }

    public void softAPReady() {
        UTRBroadcastListener.getInstance().fireSoftAPReady();
    }

    public void reconnectToLastNetwork(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
        if (wifiList != null && !wifiList.isEmpty()) {
            // Takes the first saved network in the order the platform returns; the true flag also
            // asks WifiManager to disable the other configured networks while it connects. A null
            // or empty list does nothing.
            WifiConfiguration config = wifiList.get(0);
            mWifiManager.enableNetwork(config.networkId, true);
        }
    }
}
