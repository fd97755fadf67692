/*
 * Message of type DISCONNECT whose only content is the guid and type from its base.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class DisconnectMessage extends BaseMessage {

    public DisconnectMessage(String guid){
        super(guid, MessageTypes.DISCONNECT);
    }
}
