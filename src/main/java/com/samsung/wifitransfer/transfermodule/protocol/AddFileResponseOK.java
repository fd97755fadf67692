/*
 * Positive reply to an ADD_FILE message, built from the guid alone.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class AddFileResponseOK extends BaseResponse {

    public AddFileResponseOK(String guid) {
        super(guid, MessageTypes.ADD_FILE, "OK");
    }
}
