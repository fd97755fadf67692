/*
 * Negative reply to a CONNECT message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class ConnectResponseNOK extends BaseResponse {
    //region Response info
    @SerializedName("reason")
    private String mReason;

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }
    //endregion

    public ConnectResponseNOK(String guid, String reason){
        // ProtocolSerializer maps any CONNECT status other than OK to this class.
        super(guid, MessageTypes.CONNECT, "NOK");

        this.mReason = reason;
    }
}
