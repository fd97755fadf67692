/*
 * First receiver state, answering connect and disconnect requests. Permission is three-valued in
 * the manager: null means no decision yet, so the user is asked through an event and the state
 * waits; true or false is sent back to the sender, and true moves on to the start state. Any other
 * message type makes update return null, which ends the machine.
 */
package com.samsung.wifitransfer.transfermodule.statemachine.receive;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.ReceiverManager;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.MessageTypes;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractReceiverState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;

public class RCV_Connect extends AbstractReceiverState {

    public RCV_Connect(ReceiverManager pManager) {
        super(pManager);
    }

    @Override
    public void enterState() {
    }

    @Override
    public void leaveState()
    {
    }

    @Override
    public IState update() {
        IState nextState = null;
        // Each update marks the data side idle, whichever message arrived.
        mManager.setDataTransferState(DataTransferState.IDLE);
        TransportManager transportManager = mManager.getTransportManager();

        Boolean isPermitted = mManager.isConnectionPermitted();

        // connect request
        if (mMessage.getType() == MessageTypes.CONNECT) {
            ConnectMessage connectMsg = (ConnectMessage) mMessage;

            if (isPermitted == null) {
                // Ask the user first and stay here until a decision is made
                nextState = this;

                String senderDeviceName = connectMsg.getDeviceName();
                mManager.setConnectedDeviceName(senderDeviceName);
                mManager.PermissionRequest().fireEvent(senderDeviceName);
            } else {
                transportManager.sendConnectResponse("xxxxxxxxxxxxxxxx", isPermitted);

                // A refusal leaves nextState null, so the machine ends after the negative reply.
                if (isPermitted) {
                    nextState = new RCV_Start(mManager);
                }

            }
        // disconnect request
        } else if (mMessage.getType() == MessageTypes.DISCONNECT) {
            transportManager.sendDisconnectResponse("xxxxxxxxx");
            mManager.SenderDisconnected().fireEvent(null);
            // Clearing the decision makes the next connect request ask the user again.
            mManager.setIsConnectionPermitted(null);

            nextState = this;
        }

        return nextState;
    }

}
