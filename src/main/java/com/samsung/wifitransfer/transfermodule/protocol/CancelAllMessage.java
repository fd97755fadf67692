/*
 * Message of type CANCEL_ALL whose only content is the guid and type from its base.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class CancelAllMessage extends BaseMessage {

    public CancelAllMessage(String guid) {
        super(guid, MessageTypes.CANCEL_ALL);
    }
}
