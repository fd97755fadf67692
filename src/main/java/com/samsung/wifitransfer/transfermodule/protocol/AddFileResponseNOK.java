/*
 * Negative reply to an ADD_FILE message, carrying a textual reason under the key reason.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class AddFileResponseNOK extends BaseResponse {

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

    public AddFileResponseNOK(String guid, String reason) {
        // ProtocolSerializer maps any ADD_FILE status other than OK back to this class.
        super(guid, MessageTypes.ADD_FILE, "NOK");

        mReason = reason;
    }
}
