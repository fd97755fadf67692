/*
 * Positive reply to a DISCONNECT message, built from the guid alone.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class DisconnectResponseOK extends BaseResponse {

    public DisconnectResponseOK(String guid){
        super(guid, MessageTypes.DISCONNECT, "OK");
    }
}
