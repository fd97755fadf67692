package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every reply. Only responses carry "status" ("OK" or "NOK"), which is how
 * ProtocolSerializer tells a response from a request.
 */
public abstract class BaseResponse extends BaseMessage {

    //region Response info
    @SerializedName("status")
    protected String mStatus;
    //endregion

    public BaseResponse(String pGuid, int pType, String pStatus) {
        super(pGuid, pType);
        // Pass "OK" or "NOK". Gson leaves a null field out by default, and a reply without
        // "status" would be read as a request.
        mStatus = pStatus;
    }
}
