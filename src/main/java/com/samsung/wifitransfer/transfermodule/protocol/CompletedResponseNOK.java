/*
 * Negative reply to a COMPLETED message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class CompletedResponseNOK extends BaseResponse {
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

    public CompletedResponseNOK(String guid, String reason){
        // ProtocolSerializer maps any COMPLETED status other than OK to this class.
        super(guid, MessageTypes.COMPLETED, "NOK");

        this.mReason = reason;
    }
}
