package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * Refusal reply to a start message, carrying a reason string.
 */
public class StartResponseNOK extends BaseResponse {

    @SerializedName("reason")
    private String mReason;

    public StartResponseNOK(String guid, String reason) {
        // Same START type as the start message; only the "NOK" status separates it from acceptance.
        super(guid, MessageTypes.START, "NOK");
        mReason = reason;
    }

    public String getReason()
    {
        return mReason;
    }

    public void setReason(String reason)
    {
        mReason = reason;
    }

}
