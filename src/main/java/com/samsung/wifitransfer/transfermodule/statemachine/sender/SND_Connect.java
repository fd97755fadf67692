package com.samsung.wifitransfer.transfermodule.statemachine.sender;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.SenderManager;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractSenderState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;

/**
 * This state is responsible for start the invoke an asynchronous method which will
 * require the permission of the other devices and returns immediately to the normal program execution
 */
public class SND_Connect extends AbstractSenderState{

    public SND_Connect(SenderManager pManager) {
        super(pManager);
    }

    @Override
    public IState update() {
    	// The transfer state is reset to IDLE before connecting, so a later SND_Transfer starts
    	// from IDLE whatever the previous session left.
    	mManager.setTransferState(DataTransferState.IDLE);
        String guid = "xxxxxxxxxxxxxxxxxxxxxxx";
        mManager.getTransportManager().sendConnectMessage(guid, mManager.getDeviceName());
        // Returns right after sending and does not wait for a reply. The peer's answer is handled
        // by SND_WaitingConnectionResponse.
        return new SND_WaitingConnectionResponse(mManager);
    }

	@Override
	public void enterState() {
		//Method that done nothing. 
		
	}

	@Override
	public void leaveState() {
		//Method that done nothing. 
	}
}
