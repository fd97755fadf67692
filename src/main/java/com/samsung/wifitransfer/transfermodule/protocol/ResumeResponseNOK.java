/*
 * Negative reply to a RESUME message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class ResumeResponseNOK extends BaseResponse {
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

    public ResumeResponseNOK(String guid, String reason) {
        // Passes the RESUME type and the status NOK to the base.
        super(guid, MessageTypes.RESUME, "NOK");

        mReason = reason;
    }
}
