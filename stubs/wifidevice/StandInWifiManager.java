// Stand-in for the phone's Wi-Fi hardware, a device that is not rebuilt here: a WifiManager with
// the hidden hotspot methods the app looks up, that sends what the system sends. Two phones are two
// processes here, so what the air carries goes through a folder (system property "wifi.air"): an
// open hotspot is a file there (one per phone) that other processes' scans find and join. It answers nothing for
// the app: the app computes every SSID, key and address itself.
package wifidevice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class StandInWifiManager extends WifiManager {
    /** WifiManager's hidden hotspot states, as the system sends them in "wifi_state". */
    public static final int AP_DISABLED = 11;
    public static final int AP_ENABLED = 13;
    /** This phone's address on a joined hotspot: the hotspot itself is .1, this machine. */
    private static final String CLIENT_ADDRESS = "127.0.0.2";

    private final Context mContext;
    private final StandInConnectivityManager mConnectivity;
    private WifiConfiguration mApConfig = new WifiConfiguration();
    private boolean mApEnabled;
    private List<ScanResult> mScanResults = new ArrayList<>();
    private String mJoinedSsid;
    /** This phone's hotspot in the air: two phones may open hotspots of the same name. */
    private final String mHotspotName = "hotspot-" + UUID.randomUUID();

    public StandInWifiManager(Context pContext, IWifiManager pService, StandInConnectivityManager pConnectivity) {
        super(pContext, pService, Looper.getMainLooper());
        mContext = pContext;
        mConnectivity = pConnectivity;
        mApConfig.SSID = "AndroidAP";
    }

    /** The folder that plays the air between the phones. */
    public static File air() {
        File air = new File(System.getProperty("wifi.air", System.getProperty("java.io.tmpdir") + "/wifi-air"));
        air.mkdirs();
        return air;
    }

    // ---- hotspot (hidden WifiManager methods, looked up by reflection) ----

    public boolean setWifiApEnabled(WifiConfiguration pConfig, boolean pEnabled) {
        try {
            new File(air(), mHotspotName).delete();
            if (pEnabled && pConfig != null) {
                mApConfig = pConfig;
            }
            mApEnabled = pEnabled;
            if (pEnabled) {
                Properties hotspot = new Properties();
                hotspot.setProperty("ssid", mApConfig.SSID);
                hotspot.setProperty("key", mApConfig.preSharedKey == null ? "" : mApConfig.preSharedKey);
                hotspot.setProperty("capabilities", mApConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                        ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]");
                try (FileOutputStream out = new FileOutputStream(new File(air(), mHotspotName))) {
                    hotspot.store(out, null);
                }
            }
        } catch (IOException e) {
            return false;
        }
        // Android first sends the enabling or disabling state and the final one later; this stub
        // sends only the final state, at once.
        mContext.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra(EXTRA_WIFI_STATE, pEnabled ? AP_ENABLED : AP_DISABLED));
        return true;
    }

    @Override
    public int getWifiApState() {
        return mApEnabled ? AP_ENABLED : AP_DISABLED;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return mApConfig;
    }

    @Override
    public boolean setWifiApConfiguration(WifiConfiguration pConfig) {
        mApConfig = pConfig;
        return true;
    }

    // ---- client: scan, join, leave ----

    @Override
    public boolean startScan() {
        mScanResults = new ArrayList<>();
        for (Properties hotspot : hotspots()) {
            // Only SSID and capabilities are filled; a real scan also gives BSSID, signal level
            // and frequency.
            ScanResult result = new ScanResult();
            result.SSID = hotspot.getProperty("ssid");
            result.capabilities = hotspot.getProperty("capabilities");
            mScanResults.add(result);
        }
        // Sent before startScan returns; on Android results come later, after the scan.
        mContext.sendBroadcast(new Intent(SCAN_RESULTS_AVAILABLE_ACTION).putExtra(EXTRA_RESULTS_UPDATED, true));
        return true;
    }

    @Override
    public List<ScanResult> getScanResults() {
        return new ArrayList<>(mScanResults);
    }

    /** The hotspots in the air now. */
    private static List<Properties> hotspots() {
        List<Properties> hotspots = new ArrayList<>();
        File[] files = air().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Properties hotspot = new Properties();
            try (FileInputStream in = new FileInputStream(files[i])) {
                hotspot.load(in);
                hotspots.add(hotspot);
            } catch (IOException e) {
                // A hotspot that went off while it was read is not in the air.
            }
        }
        return hotspots;
    }

    @Override
    public boolean enableNetwork(int pNetworkId, boolean pAttemptConnect) {
        boolean enabled = super.enableNetwork(pNetworkId, pAttemptConnect);
        List<WifiConfiguration> networks = getConfiguredNetworks();
        for (int i = 0; pAttemptConnect && networks != null && i < networks.size(); i++) {
            if (networks.get(i).networkId == pNetworkId) {
                join(networks.get(i));
            }
        }
        return enabled;
    }

    /** With the hotspot's key the phone gets its address on it; with another, authentication fails. */
    private void join(WifiConfiguration pConfig) {
        String ssid = unquote(pConfig.SSID);
        boolean inRange = false;
        boolean keyFits = false;
        for (Properties hotspot : hotspots()) {
            if (ssid.equals(hotspot.getProperty("ssid"))) {
                inRange = true;
                keyFits |= hotspot.getProperty("key").equals(unquote(pConfig.preSharedKey));
            }
        }
        if (!inRange) {
            return;
        }
        leave();
        if (keyFits) {
            mJoinedSsid = ssid;
            mConnectivity.setWifi(NetworkInfo.State.CONNECTED, pConfig.SSID);
            // Android sends both this and NETWORK_STATE_CHANGED_ACTION on a join; this stub sends
            // only this, and leave only the other.
            mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        } else {
            mContext.sendBroadcast(new Intent(SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                    .putExtra(EXTRA_SUPPLICANT_ERROR, ERROR_AUTHENTICATING));
        }
    }

    private static String unquote(String pText) {
        return pText == null ? "" : pText.replaceAll("^\"|\"$", "");
    }

    @Override
    public WifiInfo getConnectionInfo() {
        WifiInfo info = new WifiInfo();
        if (mJoinedSsid != null) {
            info.setSSID(WifiSsid.fromUtf8Text(mJoinedSsid));
            try {
                info.setInetAddress(InetAddress.getByName(CLIENT_ADDRESS));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return info;
    }

    @Override
    public boolean disconnect() {
        leave();
        return true;
    }

    private void leave() {
        if (mJoinedSsid != null) {
            mJoinedSsid = null;
            mConnectivity.setWifi(NetworkInfo.State.DISCONNECTED, null);
            mContext.sendBroadcast(new Intent(NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(EXTRA_NETWORK_INFO, mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        }
    }
}
