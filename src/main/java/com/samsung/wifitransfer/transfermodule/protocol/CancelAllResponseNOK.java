/*
 * Negative reply to a CANCEL_ALL message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class CancelAllResponseNOK extends BaseResponse {
    //region Message info
    @SerializedName("reason")
    private String mReason;

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }
    //endregion

    public CancelAllResponseNOK(String guid, String reason) {
        // ProtocolSerializer maps any CANCEL_ALL status other than OK to this class.
        super(guid, MessageTypes.CANCEL_ALL, "NOK");

        mReason = reason;
    }
}
