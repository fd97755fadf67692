package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * Type 4 request reporting an error to the peer, with a code and a text. It has no "status", so
 * it is read as a request, not as a response.
 */
public class ErrorMessage extends BaseMessage {

    //region Error info
    @SerializedName("code")
    private int mCode;

    public int getCode() {
        return mCode;
    }

    @SerializedName("message")
    private String mMessage;
    //endregion

    public ErrorMessage(String guid, int code, String message) {
        // The type is always ERROR; callers give only the guid, the code and the text.
        super(guid, MessageTypes.ERROR);

        this.mCode = code;
        this.mMessage = message;
    }
}
