/*
 * Positive reply to a CANCEL_FILE message, built from the guid alone.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class CancelFileResponseOK extends BaseResponse {

    public CancelFileResponseOK(String guid){
        super(guid, MessageTypes.CANCEL_FILE, "OK");
    }
}
