/*
 * Positive reply to a CANCEL_ALL message, built from the guid alone.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class CancelAllResponseOK extends BaseResponse {

    public CancelAllResponseOK(String guid) {
        super(guid, MessageTypes.CANCEL_ALL, "OK");
    }
}
