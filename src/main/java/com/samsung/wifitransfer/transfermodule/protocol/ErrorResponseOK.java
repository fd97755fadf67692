/*
 * Reply to an ERROR message; ProtocolSerializer maps every ERROR reply to this class, whatever its
 * status.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class ErrorResponseOK extends BaseResponse {

    public ErrorResponseOK(String guid){
        super(guid, MessageTypes.ERROR, "OK");
    }
}
