package com.samsung.wifitransfer.userinterface.event;

/**
 * Posted on EventBus after a new device name has been stored.
 */
public class DeviceNameChangedEvent {

    private final String mDeviceName;

    public DeviceNameChangedEvent(String pDeviceName) {
        // Final, so the name can be read safely on whichever thread EventBus delivers on.
        mDeviceName = pDeviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
