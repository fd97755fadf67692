/*
 * Builds the sender's START message from the file list and its summed size, then moves on to
 * SND_Transfer. With no pending message (mMessage null) it sends START. A DisconnectResponseOK
 * fires DisconnectCompleted and returns null. An ErrorMessage is answered and its code fired on
 * Error, also returning null. enterState zeroes the total bytes before update sums them again.
 */
package com.samsung.wifitransfer.transfermodule.statemachine.sender;

import com.samsung.wifitransfer.transfermodule.SenderManager;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.transfermodule.protocol.DisconnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractSenderState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;

import java.util.List;

/**
 * This state send the files list to the destination peer.
 */
public class SND_Start extends AbstractSenderState {

    public SND_Start(SenderManager pManager) {
        super(pManager);
    }

    @Override
    public IState update() {
    	
        // The default of this keeps the machine here for any message that matches none of the
        // three branches.
        AbstractSenderState result = this;
        TransportManager transportManager = mManager.getTransportManager();
        if (mMessage == null){
        	//Append to the TransferOperation ID the file list to be transferred.
            List<FileInfo> files = mManager.getFileInfoList();
            // Summed as long, so files of 3 and 5 bytes give 8; the total is stored and sent with
            // the file count.
            long totalSize = 0L;
            for (FileInfo file : files) {
                totalSize += file.getSize();
            }
            mManager.setTotalBytes(totalSize);
            String guID = "xxxxxxxxxxxxxxxxxxxx";
            mManager.getTransportManager().sendStartMessage(guID, files.size(), totalSize, files);
            result = new SND_Transfer(mManager);
        }

        else if (mMessage instanceof DisconnectResponseOK) {
            mManager.DisconnectCompleted().fireEvent(null);
            result = null;
        }

        else if (mMessage instanceof ErrorMessage) {
            String guID = "xxxxxxxxxxxxxxxxxxxx";
            // The peer is answered before the Error event fires with the received code.
            transportManager.sendErrorResponse(guID);
            //Fire the event.
            ErrorMessage error = (ErrorMessage) mMessage;
            transportManager.Error().fireEvent(error.getCode());
            result = null;
        }

        return result;
    }

	@Override
	public void enterState() {
		//set the transfer total bytes to 0.
        mManager.setTotalBytes(0L);
		
	}

	@Override
	public void leaveState() {
		//Method that done nothing. 
	}

}
