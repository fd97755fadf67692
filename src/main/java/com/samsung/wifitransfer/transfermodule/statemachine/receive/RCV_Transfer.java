/*
 * Receiver state that is active while file data flows. It handles the control messages that can
 * arrive during a transfer: cancel everything, disconnect, error, requests to add more files,
 * cancellation of chosen files and completion feedback. Disconnect and error return null and so
 * end the machine; every other case keeps this state. The space check for added files also counts
 * the bytes the current transfer still owes, using the expected total and the received count kept
 * in the manager.
 */
package com.samsung.wifitransfer.transfermodule.statemachine.receive;

import android.os.Environment;
import android.os.StatFs;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.ReceiverManager;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.BaseResponse;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.MessageTypes;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractReceiverState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;
import com.samsung.wifitransfer.utils.PeerType;

import java.io.File;

public class RCV_Transfer extends AbstractReceiverState {

    public RCV_Transfer(ReceiverManager pManager) {
        super(pManager);
    }

    @Override
    public void enterState() {
        // Marks the transfer as running on entry; the add-file case reads this value to decide
        // whether receiving must be restarted.
        mManager.setDataTransferState(DataTransferState.TRANSPORTING);
    }

    @Override
    public void leaveState() {
    }

    @Override
    public IState update() {
        IState nextState = null;
        String guid = "xxxxxxxxxxxxxxx";
        TransportManager transportManager = TransportManager.getInstance();

        switch (mMessage.getType()) {
            case MessageTypes.CANCEL_ALL:
                mManager.setDataTransferState(DataTransferState.CANCELED);
                transportManager.closeDataChannel();
                nextState = this;

                // A response here is the sender's reply to a cancel-all started on this side, so
                // only the done event fires; a plain request is passed on to the manager's
                // cancelAll with PeerType.SEND.
                if (mMessage instanceof BaseResponse){
                    mManager.CancelAllDone().fireEvent(null);
                }
                else{
                    mManager.cancelAll(PeerType.SEND);
                }

                break;
            case MessageTypes.DISCONNECT:
                nextState = null;
                transportManager.sendDisconnectResponse(guid);
                break;
            case MessageTypes.ERROR:
                if (mMessage instanceof ErrorMessage) {
                    ErrorMessage errMsg = (ErrorMessage) mMessage;
                    mManager.Error().fireEvent(errMsg.getCode());
                    transportManager.sendErrorResponse(guid);
                }
                nextState = null;
                break;
            case MessageTypes.ADD_FILE:
                File storage = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(storage.getPath());
                long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                AddFileMessage addfileMsg = (AddFileMessage) mMessage;

                long totalSizeToTransfer = addfileMsg.getTotalSize();

                // After a cancel-all the state is CANCELED, so a new add-file restarts receiving
                // on the data channel, even when the space check below then refuses the files.
                if (mManager.getDataTransferState() != DataTransferState.TRANSPORTING){
                    transportManager.startDataChannelReceive();
                    mManager.setDataTransferState(DataTransferState.TRANSPORTING);
                }

                // Keep room for the bytes of the current transfer that have not arrived yet
                bytesAvailable = bytesAvailable - (mManager.getExpectedTotalBytes() - mManager.getBytesReceived());

                // Example: 1,000 MB free, 800 MB expected and 300 MB received leave 1,000 - 500 =
                // 500 MB, so an add of 400 MB is accepted and an add of 600 MB is refused.
                if (totalSizeToTransfer <= bytesAvailable) {
                    mManager.addNewFiles(addfileMsg.getTotalSize(), addfileMsg.getFiles());
                    transportManager.sendAddFileResponse("xxxxxxxxxxxxxxxxx", true, null);
                } else {
                    transportManager.sendAddFileResponse("xxxxxxxxxxxxxxxxx", false, null);
                }

                nextState = this;

                break;
            case MessageTypes.CANCEL_FILE:
                nextState = this;
                CancelFileMessage cancelFileMsg = (CancelFileMessage) mMessage;
                mManager.cancelFiles(cancelFileMsg.getFiles());
                break;
            // Completion feedback needs no reply and keeps the state.
            case MessageTypes.COMPLETED: // feedback
                nextState = this;
                break;
            default:
                nextState = this;
                transportManager.sendErrorMessage(guid, 0, "Message not expected");
                break;

        }
        return nextState;
    }


}
