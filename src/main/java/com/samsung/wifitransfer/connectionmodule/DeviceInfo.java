package com.samsung.wifitransfer.connectionmodule;

/**
 *
 * This class contains device's information
 *
 */
public class DeviceInfo {
	/**
	 * Remote IP address of the peer device, kept as a string.
	 */
	private String mRemoteIPAddres;
	
	public String getRemoteIPAddres() {
		return mRemoteIPAddres;
	}
	
	public void setRemoteIPAddres(String remoteIPAddres) {
		mRemoteIPAddres = remoteIPAddres;
	}

}
