/*
 * Holds a remote device's IP address as one mutable string field, read and written through a plain
 * getter and setter.
 */
package com.samsung.wifitransfer.connectionmodule;

/**
 *
 * This class contains device's information
 *
 */
public class DeviceInfo {
	private String mRemoteIPAddress;
	
	public String getRemoteIPAddress() {
		return mRemoteIPAddress;
	}
	
	public void setRemoteIPAddress(String remoteIPAddress) {
		mRemoteIPAddress = remoteIPAddress;
	}

}
