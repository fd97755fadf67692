/*
 * Negative reply to a CANCEL_FILE message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class CancelFileResponseNOK extends BaseResponse {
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

    public CancelFileResponseNOK(String guid, String reason){
        // ProtocolSerializer maps any CANCEL_FILE status other than OK to this class.
        super(guid, MessageTypes.CANCEL_FILE, "NOK");

        this.mReason = reason;
    }
}
