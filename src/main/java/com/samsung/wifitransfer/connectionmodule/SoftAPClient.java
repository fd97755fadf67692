/*
 * Joins a Wi-Fi soft access point picked from a scanned list, keeps Wi-Fi awake while joined, and
 * leaves it again. setSoftApList must be called before connect or isDeviceNameDuplicated. connect
 * refuses a target whose device name is shared by another entry and fires DeviceSameNameEvent
 * instead. Otherwise it adds a WPA-PSK network built from the pin and holds a full Wi-Fi lock.
 * disconnect drops the link, removes every saved network whose SSID contains "UTR_", and releases
 * that lock.
 */
package com.samsung.wifitransfer.connectionmodule;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.SLog;

import java.util.List;

public class SoftAPClient {

    public enum SOFTAP_CLIENT_STATE { SOFT_AP_CLIENT_STATE_CONNECTED, SOFT_AP_CLIENT_STATE_DISCONNECTED, SOFT_AP_CLIENT_STATE_UNKNOWN };
    public enum SOFTAP_CLIENT_ERROR { WIFI_AP_ERROR_NONE, WIFI_AP_ERROR_UNKNOWN, WIFI_AP_ERROR_NETWORK_OUT_RANGE, WIFI_AP_ERROR_NETWORK_FAILURE };

    private WifiManager mWifiManager = null;
    /**
     * Starts as UNKNOWN and is changed only by setSoftAPClientState; connect and disconnect leave
     * it untouched.
     */
    private SOFTAP_CLIENT_STATE mSoftAPClientState = null;

    private List<SoftAPInfo> mSoftApList;

    private WifiManager.WifiLock mWifiLock = null;

	/**
	 * Fired with a null payload each time isDeviceNameDuplicated finds a name more than once,
	 * including the check that connect makes.
	 */
	private Event<Void> mDeviceNameDuplicatedEvent;

    public SoftAPClient(WifiManager wifiManager) {

        this.mWifiManager =  wifiManager;
        mSoftAPClientState = SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_UNKNOWN;
		this.mDeviceNameDuplicatedEvent = new Event<>();
    }

    public SOFTAP_CLIENT_STATE getSoftAPClientState() {
        return mSoftAPClientState;
    }

    public void setSoftAPClientState(SOFTAP_CLIENT_STATE state) {
        mSoftAPClientState = state;
    } 
	
	public void setSoftApList(List<SoftAPInfo> softApList) {
		mSoftApList = softApList;
	}
	
	/**
	 * Does nothing when the device name appears more than once in the list set by
	 * setSoftApList, so that list must be set first.
	 */
	public void connect(SoftAPInfo softAPInfo, String pin) {

        //Only connect if the Device Name is unique
		if(isDeviceNameDuplicated(softAPInfo.getDeviceName()) == false)
		{
			try
			{
				String passPhrase = UTREncoder.generatePasswordHash(pin);

				WifiConfiguration config = new WifiConfiguration();
				// WifiConfiguration takes SSID and pre-shared key text wrapped in double quotes;
				// without the quotes the strings would be read as hex.
				config.SSID = String.format("\"%s\"", softAPInfo.getSSID());
				config.preSharedKey = String.format("\"%s\"", passPhrase);
				config.status = WifiConfiguration.Status.ENABLED;

				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

				// Leaves the current network first; enableNetwork with true then disables the
				// other saved networks, so the device joins only this one.
				mWifiManager.disconnect();
			
				int netId = mWifiManager.addNetwork(config);
				mWifiManager.enableNetwork(netId, true);
				mWifiManager.setWifiEnabled(true);
	
				// A lock left by an earlier connect() is released first, so disconnect() releases
				// the only one held.
				if (mWifiLock != null) {
					mWifiLock.release();
				}
				mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Lock");
				// Reference counted, so the single acquire below is matched by one release in the
				// next connect or in disconnect.
				mWifiLock.setReferenceCounted(true);
				mWifiLock.acquire();
			}
			catch (Exception e)
			{
				// Any failure, including one from the hash step, is only logged; no event or state
				// change reports it to the caller.
				e.printStackTrace();
           		SLog.Log("SoftAPClient", "Error: connecting to SoftAP " + e.getMessage());
			}
		}
    }

	public boolean isDeviceNameDuplicated(String deviceName)
	{	
		int count = 0;
		// Counts exact, case-sensitive matches. Example: names A, A, B give 2 for A, so the event
		// fires and true is returned; B gives 1, and a name absent from the list gives 0, both
		// false.
		for(int i = 0;i < mSoftApList.size();i++)
		{
		   if(mSoftApList.get(i).getDeviceName().equals(deviceName))
		   {
			    count++;
		   }
		}
		boolean isDuplicated = false;

		//If Device Name is duplicated
		if(count > 1)
		{
		   mDeviceNameDuplicatedEvent.fireEvent(null);
		   isDuplicated = true;
		}
		return isDuplicated;
	}

    public Event<Void> DeviceSameNameEvent()
    {
        return mDeviceNameDuplicatedEvent;
    }
	
    public void disconnect() {
        mWifiManager.disconnect();
        forgetNetwork();

        if (mWifiLock != null) {
            mWifiLock.release();
            mWifiLock = null;
        }
    }

    public void forgetNetwork(){

        // getConfiguredNetworks can return null, so the loop is guarded.
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();

        if ( list != null ) {
            for( WifiConfiguration config : list ) {

                // Saved SSIDs keep their surrounding quotes, so contains rather than startsWith
                // finds the prefix; the configuration is saved after each removal.
                if(config.SSID.contains("UTR_")) {

                    mWifiManager.removeNetwork(config.networkId);
                    mWifiManager.saveConfiguration();
                }
            }
        }
    }

    public void scan() {
        // Wi-Fi is switched on first; the scan itself is requested only when isScanAlwaysAvailable
        // reports true.
        mWifiManager.setWifiEnabled(true);
        if (mWifiManager.isScanAlwaysAvailable())
            mWifiManager.startScan();
    }

}
