/*
 * Message of type RESUME whose only content is the guid and type from its base.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class ResumeMessage extends BaseMessage {

    public ResumeMessage(String guid) {
        super(guid, MessageTypes.RESUME);
    }
}
