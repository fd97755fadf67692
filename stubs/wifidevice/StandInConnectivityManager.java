// Stand-in for the phone's network state, part of the Wi-Fi device stand-in (StandInWifiManager):
// it reports the Wi-Fi network that StandInWifiManager joined or left.
package wifidevice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;

public class StandInConnectivityManager extends ConnectivityManager {
    private WifiInfo mWifi = new WifiInfo(NetworkInfo.State.DISCONNECTED, null);

    public StandInConnectivityManager(Context pContext, IConnectivityManager pService) {
        super(pContext, pService);
    }

    /** pExtraInfo is the joined network's quoted SSID, as Android reports it. */
    void setWifi(NetworkInfo.State pState, String pExtraInfo) {
        mWifi = new WifiInfo(pState, pExtraInfo);
    }

    @Override
    public NetworkInfo getNetworkInfo(int pNetworkType) {
        return pNetworkType == TYPE_WIFI ? mWifi : super.getNetworkInfo(pNetworkType);
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        return mWifi.isConnected() ? mWifi : super.getActiveNetworkInfo();
    }

    /** The Wi-Fi network's state, as the system reports it. */
    private static final class WifiInfo extends NetworkInfo {
        private final State mState;
        private final String mExtraInfo;

        WifiInfo(State pState, String pExtraInfo) {
            super(TYPE_WIFI, 0, "WIFI", "");
            mState = pState;
            mExtraInfo = pExtraInfo;
        }

        @Override
        public int getType() {
            return TYPE_WIFI;
        }

        @Override
        public State getState() {
            return mState;
        }

        /**
         * Unlike Android's NetworkInfo, every state but CONNECTED reads as DISCONNECTED here, and
         * CONNECTING does not count as connecting below.
         */
        @Override
        public DetailedState getDetailedState() {
            return mState == State.CONNECTED ? DetailedState.CONNECTED : DetailedState.DISCONNECTED;
        }

        @Override
        public boolean isConnected() {
            return mState == State.CONNECTED;
        }

        @Override
        public boolean isConnectedOrConnecting() {
            return isConnected();
        }

        @Override
        public String getExtraInfo() {
            return mExtraInfo;
        }
    }
}
