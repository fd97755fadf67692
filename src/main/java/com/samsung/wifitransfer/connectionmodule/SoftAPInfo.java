/*
 * Holds one scanned soft access point: its device name, its SSID, and either a passphrase or a
 * private-network flag, depending on which constructor is used.
 */
package com.samsung.wifitransfer.connectionmodule;

public class SoftAPInfo {

    private String mPassPhrase;
    private String mDeviceName;
    private String mSSID;
    private boolean mIsNetworkPrivate;

    /**
     * Leaves mIsNetworkPrivate false.
     */
    public  SoftAPInfo(String deviceName, String ssid, String passphrase) {
        mDeviceName = deviceName;
        mPassPhrase = passphrase;
        mSSID       = ssid;
    }

    /**
     * Leaves mPassPhrase null, so getPassPhrase returns null until setPassPhrase is called.
     */
    public SoftAPInfo(String deviceName, String ssid, boolean isNetworkPrivate) {
        mDeviceName = deviceName;
        mSSID = ssid;
        mIsNetworkPrivate = isNetworkPrivate;
    }

    public boolean isNetworkPrivate() {
        return mIsNetworkPrivate;
    }

    public String getDeviceName()
    {

        return mDeviceName;
    }

    // Encoded device name: the part of the SSID after the "UTR_" prefix
    public String getDeviceNameEncoded()
    {
        // Cuts the first four characters without checking them: "UTR_abc" gives "abc". An SSID
        // shorter than four characters throws StringIndexOutOfBoundsException.
        return mSSID.substring("UTR_".length());
    }
	
    public void setDeviceName(String deviceName)
    {
        mDeviceName = deviceName;
    }

    public String getSSID()
    {
        return mSSID;
    }

    public void setSSID(String ssid)
    {
        mSSID = ssid;
    }

    public String getPassPhrase()
    {
        return mPassPhrase;
    }

    public void setPassPhrase(String passPhrase)
    {
        mPassPhrase = passPhrase;
    }

}
