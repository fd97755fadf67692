/*
 * Turns this device into a WPA-PSK hotspot whose SSID comes from the device name and whose key is
 * a hash of a PIN, and forwards scanning, connecting and disconnecting as a client to a
 * SoftAPClient. The hotspot calls are looked up by name through reflection on the WifiManager's
 * runtime class. start() first writes the current hotspot settings and Wi-Fi on/off state to the
 * default shared preferences, and stop() reads those keys back to restore them. The connection and
 * readiness events come from the UTRBroadcastListener singleton, so every instance hands out the
 * same event objects.
 */
package com.samsung.wifitransfer.connectionmodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.samsung.wifitransfer.UTRApplication;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.SLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;

@SuppressWarnings("unused")
public class SoftAP {

	private WifiManager mWifiManager = null;

	private SoftAPInfo mSoftApInfo = null;
	private WifiConfiguration mConfig = null;
	private SoftAPClient mSoftAPClient = null;

	private android.content.SharedPreferences mSharedPref;

	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_UNKNOWN, WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	public enum WIFI_AP_ERROR {
		WIFI_AP_ERROR_NONE, WIFI_AP_ERROR_RADIO_IN_USE, WIFI_AP_ERROR_RESOUCE_IS_IN_USE
	}

	/**
	 * The SoftAPClient shares this WifiManager, and preferences are taken from the application
	 * context so that stop() reads what start() saved.
	 */
	public SoftAP(WifiManager wifiManager) {
		mWifiManager = wifiManager;

		mSoftAPClient = new SoftAPClient(mWifiManager);
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
	}

	/**
	 * Returns the singleton's event on every call, not one owned by this instance.
	 */
	public Event<Void> SoftAPDisconnected() {
		return UTRBroadcastListener.getInstance().getEventDisconnected();
	}

	public Event<List<SoftAPInfo>> SoftApInfoListEvent() {
		return UTRBroadcastListener.getInstance().getEventListSoftAPInfo();
	}

	public Event<String> SoftAPConnected() {
		return UTRBroadcastListener.getInstance().getEventConnected();
	}

	/**
	 * Update the list of known SoftAPs
	 *
	 * @param softApList
	 */
	public void setSoftAPClientList(List<SoftAPInfo> softApList) {
		mSoftAPClient.setSoftApList(softApList);

	}

	public Event<Void> SoftAPReady() {
		return UTRBroadcastListener.getInstance().getEventSoftAPReady();
	}

	public Event<Void> SoftApClientDeviceSameName() {
		return mSoftAPClient.DeviceSameNameEvent();
	}


	/***
	 * Start a new SoftAP
	 *
	 * @param deviceName
	 * @param pin
	 */
	public void start(String deviceName, String pin) {
		// Any failure is logged and swallowed, so callers get no signal that the hotspot did not
		// start.
		try {

			// Both saves must run before Wi-Fi or the hotspot is touched, so that stop() restores
			// the state from before this call.
			saveOriginalHotspotConfiguration();
			saveWifiConfiguration();

			// A local SoftAP has a SSID in the form of UTR_ followed by the
			// Base64-encoded deviceName, and its passPhrase is a hash of the
			// Pin entered by user
			String encodedDeviceName = Base64.encodeToString(deviceName.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
            String ssid = "UTR_" + encodedDeviceName;

			String passPhrase = "";
			try {
				passPhrase = UTREncoder.generatePasswordHash(pin);
			} catch (Exception e) {
				e.printStackTrace();
				SLog.Log("UTREngine", "Error to encoder password "+e.getMessage());
			}
			
			mSoftApInfo = new SoftAPInfo(deviceName, ssid, passPhrase);

			// mConfig is kept in the field because disableSoftAP() passes it to setWifiApEnabled.
			mConfig = new WifiConfiguration();
			mConfig.SSID = mSoftApInfo.getSSID();
			mConfig.preSharedKey = mSoftApInfo.getPassPhrase();
			mConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			// Wi-Fi is switched off before the hotspot is enabled; an already running hotspot is
			// stopped first.
			mWifiManager.setWifiEnabled(false);

			if(getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED){
				disableSoftAP();
			}

			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(mWifiManager, mConfig, true);

		} catch (Exception e) {
			e.printStackTrace();
			SLog.Log("SoftAP", "Error: stated softAP "+e.getMessage());
		}

	}

	/**
	 * Restore the original hotspot and wifi configuration
	 */
	public void stop() {
		// Hotspot settings are restored before the Wi-Fi on/off state.
		try {

			resetOriginalHotspotConfiguration();
			resetWifiConfiguration();

		} catch (Exception e) {
			e.printStackTrace();
			SLog.Log("SoftAP", "Error: stoped softAP "+e.getMessage());
		}

	}


	public void forgetNetwork() {
		mSoftAPClient.forgetNetwork();
	}

	/**
	 * Trigger the scan of SoftAPs
	 */
	public void scanNetworks() {
		mSoftAPClient.scan();
	}

	/**
	 * SoftAPClient connect to this SoftAP.
	 *
	 * @param softAPInfo
	 */
	public void connect(SoftAPInfo softAPInfo, String pin) {
		mSoftAPClient.connect(softAPInfo, pin);
	}

	/**
	 * SoftAPClient disconnect from this SoftAP.
	 */
	public void disconnect() {
		mSoftAPClient.disconnect();
	}

	/**
	 * Maps the hidden integer hotspot state to the enum; an exception gives FAILED.
	 */
	public WIFI_AP_STATE getWifiApState() {
		
		WIFI_AP_STATE vResult;
		
		try {
			vResult = WIFI_AP_STATE.WIFI_AP_STATE_UNKNOWN;
			
			Method method = mWifiManager.getClass().getMethod("getWifiApState");

			int state = (Integer) method.invoke(mWifiManager);
			// Values above 10 are reduced by 10, so 13 and 3 both give ENABLED.
			if (state > 10)
				state -= 10;
			
			// Any value not listed below keeps the UNKNOWN result set before the call.
			switch (state) {
			case -1:
				vResult = WIFI_AP_STATE.WIFI_AP_STATE_UNKNOWN;
				break;
			case 1:
				vResult = WIFI_AP_STATE.WIFI_AP_STATE_DISABLED;
				break;
			case 3:
				vResult = WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
				break;
			case 0:
				vResult = WIFI_AP_STATE.WIFI_AP_STATE_DISABLING;
				break;
			case 2:
				vResult = WIFI_AP_STATE.WIFI_AP_STATE_ENABLING;
				break;
			case 4:
				vResult = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			vResult = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
			SLog.Log("SoftAP", "Error: getState softAP "+e.getMessage());
		}
		
		return vResult;
	}

	/**
	 * @return the state of the SoftAP client
	 */
	public SoftAPClient.SOFTAP_CLIENT_STATE getSoftAPClientState() {
		return mSoftAPClient.getSoftAPClientState();
	}

	/**
	 * @param pState the SoftAP client state to set
	 */
	public void setSoftAPClientState(SoftAPClient.SOFTAP_CLIENT_STATE pState) {
		mSoftAPClient.setSoftAPClientState(pState);
	}

	/**
	 * Missing keys read as empty strings, so without an earlier save the hotspot gets an empty
	 * SSID and key.
	 */
	private void resetOriginalHotspotConfiguration() {
		String ssid = mSharedPref.getString("original_ssid", "");
		String password = mSharedPref.getString("original_password", "");

		try {

			String originalHotspotState = mSharedPref.getString("original_hotspot_was_enabled", "");

			// Only a saved DISABLED state turns the hotspot off; any other saved state leaves it
			// as it is.
			if(originalHotspotState.equals(WIFI_AP_STATE.WIFI_AP_STATE_DISABLED.toString())){
                disableSoftAP();
			}

			Method setWifiApConfiguration = getWifiManagerMethod("setWifiApConfiguration", mWifiManager);

			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = ssid;
			wc.preSharedKey = password;
			wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			// If no method with this name is found, the saved SSID and key are not applied.
			if(setWifiApConfiguration != null) {
				setWifiApConfiguration.invoke(mWifiManager, wc);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void disableSoftAP() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		method.invoke(mWifiManager, mConfig, false);
	}

	/**
	 * Uses a WifiManager fetched from the application context rather than the field.
	 */
	private void saveOriginalHotspotConfiguration() {
		try {
			WifiManager wifiManager = (WifiManager) UTRApplication.getContext().getSystemService(Context.WIFI_SERVICE);
			Method getWifiApConfigurationMethod = getWifiManagerMethod("getWifiApConfiguration", wifiManager);

			SharedPreferences.Editor editor = mSharedPref.edit();

			// If the getter is not found, nothing is written and commit() stores an unchanged set
			// of preferences.
			if(getWifiApConfigurationMethod != null){
				WifiConfiguration wifiConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager);

				// The state is stored as the enum constant's name, which
				// resetOriginalHotspotConfiguration() compares against.
				String hotspotState = getWifiApState().toString();

				editor.putString("original_hotspot_was_enabled", hotspotState);
				editor.putString("original_ssid", wifiConfig.SSID);
				editor.putString("original_password", wifiConfig.preSharedKey);
			}

			editor.commit();

		} catch (IllegalAccessException e) {
			SLog.Log("InitialScreenActivity.saveHotspotName", "IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			SLog.Log("InitialScreenActivity.saveHotspotName", "InvocationTargetException");
			e.printStackTrace();
		}
	}

	/**
	 * Searches only the methods declared on the runtime class itself, not inherited ones, and
	 * matches by name alone, ignoring parameter types; returns the first match or null.
	 */
	private static Method getWifiManagerMethod(String methodName, WifiManager wifiManager) {

		Method foundMethod = null;
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();

		for (Method method : wmMethods) {
			if(method.getName().equals(methodName)){
				foundMethod = method;
				break;
			}
		}
		return foundMethod;
	}

	 public void resetWifiConfiguration(){
		 // Boolean.parseBoolean gives true only for "true" ignoring case, so a missing key turns
		 // Wi-Fi off.
		 mWifiManager.setWifiEnabled(Boolean.parseBoolean(mSharedPref.getString("wifi_was_enabled", "")));
	 }

	 public void saveWifiConfiguration(){
		 SharedPreferences.Editor editor = mSharedPref.edit();
		 // Stored as text and written synchronously with commit(), so resetWifiConfiguration() can
		 // read it at once.
		 editor.putString("wifi_was_enabled", Boolean.toString(mWifiManager.isWifiEnabled()));
		 editor.commit();
	 }

}
