/*
 * Positive reply to a CONNECT message, built from the guid alone.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class ConnectResponseOK extends BaseResponse {

    public ConnectResponseOK(String guid){
        super(guid, MessageTypes.CONNECT, "OK");
    }
}
