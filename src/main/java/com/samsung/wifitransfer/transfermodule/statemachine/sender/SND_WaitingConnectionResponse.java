package com.samsung.wifitransfer.transfermodule.statemachine.sender;

import com.samsung.wifitransfer.transfermodule.SenderManager;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.transfermodule.protocol.BaseResponse;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.MessageTypes;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractSenderState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;

/**
 * This state is waiting to the destination which accept or reject the request to initiate the operation
 */
public class SND_WaitingConnectionResponse extends AbstractSenderState{

    public SND_WaitingConnectionResponse(SenderManager pManager) {
        super(pManager);
    }

    @Override
    public IState update() {
    	String guID = "xxxxxxxxxx";
        AbstractSenderState result = null;
        TransportManager transportManager = mManager.getTransportManager();
        // isPermitted stays null when a CONNECT BaseResponse is neither OK nor NOK, and that null is
        // still fired to the listeners.
        Boolean isPermitted = null;
        
        switch(mMessage.getType()){
        	//Disconnect response.
        	case MessageTypes.DISCONNECT:
			// A disconnect response leaves result null, so the machine ends after the event.
			if (mMessage instanceof BaseResponse) {
    			mManager.DisconnectCompleted().fireEvent(null);
    		}
        	break;
        	//Response for the connect request.
        	case MessageTypes.CONNECT:
        		if (mMessage instanceof BaseResponse) {
        			if (mMessage instanceof ConnectResponseOK) {
	        			// Only an accepted connection moves on to SND_Start. A rejection ends the
	        			// machine.
	        			result = new SND_Start(mManager);
	        			isPermitted = true;
	        		}
	        		else if (mMessage instanceof ConnectResponseNOK) {
	        			result = null;
	        			isPermitted = false;
	        		}
	        		mManager.PermissionResponse().fireEvent(isPermitted);
        		}
        	break;
        	//Some Error.
        	case MessageTypes.ERROR:
        	//Check the type of message.
        		if (mMessage instanceof ErrorMessage) {
        			transportManager.sendErrorResponse(guID);
        			//Fire the event.
        			ErrorMessage error = (ErrorMessage)mMessage;
        			mManager.Error().fireEvent(error.getCode());
        		}
        		result = null;
        	break;
        	//Unexpected value.
        	default:
        		// Unexpected types are reported to the peer and the wait goes on.
        		transportManager.sendErrorMessage(guID, 0, "Message not expected.");
        		result = this;
        	break;
        }
        
        return result;
    }

	@Override
	public void enterState() {
		// Method that done nothing.
		
	}

	@Override
	public void leaveState() {
		// Method that done nothing.
	}

}
