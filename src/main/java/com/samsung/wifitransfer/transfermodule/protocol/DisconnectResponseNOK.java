/*
 * Negative reply to a DISCONNECT message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class DisconnectResponseNOK extends BaseResponse {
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

    public DisconnectResponseNOK(String guid, String reason){
        // ProtocolSerializer maps any DISCONNECT status other than OK to this class.
        super(guid, MessageTypes.DISCONNECT, "NOK");

        this.mReason = reason;
    }
}
