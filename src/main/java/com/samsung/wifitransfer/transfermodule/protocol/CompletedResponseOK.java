/*
 * Positive reply to a COMPLETED message, built from the guid alone.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class CompletedResponseOK extends BaseResponse {

    public CompletedResponseOK(String guid){
        super(guid, MessageTypes.COMPLETED, "OK");
    }
}
