/*
 * Message of type CONNECT carrying the sender's device name under the key devicename, along with
 * the guid and type from its base.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class ConnectMessage extends BaseMessage {
    //region Message info
    @SerializedName("devicename")
    private String mDeviceName;

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    //endregion

    public ConnectMessage(String guid, String pDeviceName){
        super(guid, MessageTypes.CONNECT);

        this.mDeviceName = pDeviceName;
    }
}
