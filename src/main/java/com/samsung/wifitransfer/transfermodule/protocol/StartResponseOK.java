/*
 * Accepts a start message: START-typed response, status "OK", no other fields.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class StartResponseOK extends BaseResponse {

    public StartResponseOK(String guid) {
        super(guid, MessageTypes.START, "OK");
    }
}
