package com.samsung.wifitransfer.transfermodule.statemachine.sender;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.SenderManager;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.BaseResponse;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileIntentMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.MessageTypes;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartResponseOK;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractSenderState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.UTRConstant;

/**
 * This state is responsible for commit the selection to the most current list of files and starts the 
 * process of transferring each file one by one
 */
public class SND_Transfer extends AbstractSenderState {

    public SND_Transfer(SenderManager pManager) {
        super(pManager);
    }

    @Override
    public IState update() {
        // Messages are dispatched first on the local transfer state and then on the message type
        // code. The same code can mean different things in different states.
        DataTransferState currentState = mManager.getTransferState();
        AbstractSenderState result = null;
        String guID = "xxxxxxxxxx";
        TransportManager transportManager = mManager.getTransportManager();
        
        switch (currentState) {
            case IDLE:
                // Only a StartResponseOK moves on. Any other START message, or one that is not a
                // BaseResponse, leaves result null and ends the machine.
                if (mMessage.getType() == MessageTypes.START && mMessage instanceof BaseResponse) {
                    if (mMessage instanceof StartResponseOK) {
                    	//Initialize the File Transfer channel.
                    	mManager.getTransportManager().initDataChannel(true);
                    	//Transfer the first file by index.
                        mManager.transferFile();
                        // The channel has to be initialised before the first file is sent.
                        // transferFile is also called again later for each following file.
                        result = this;
                    }
                }

                else if (mMessage.getType() == MessageTypes.ERROR) {
                    //Check the type of message.
                    if (mMessage instanceof ErrorMessage) {
                        transportManager.sendErrorResponse(guID);
                        //Fire the event.
                        ErrorMessage error = (ErrorMessage) mMessage;
                        transportManager.Error().fireEvent(error.getCode());
                    }
                    // An error ends the machine even if the message is not an ErrorMessage.
                    result = null;
                }
                
                else 
                	if (mMessage.getType() == MessageTypes.ADD_FILE) {
                    // New files are committed before transferFile, so they are part of the list
                    // that is sent.
                    mManager.commitNewFiles();
                    mManager.transferFile();
                    result = this;
                }
                // In IDLE, any message type other than START, ERROR or ADD_FILE leaves result null,
                // which ends the machine.
                break;

            case TRANSPORTING:
                if (mMessage.getType() == MessageTypes.CANCEL_ALL) {
                    // CANCELED is set before the channel is closed, so progress messages that
                    // arrive later fall into the CANCELED case and are ignored.
                    mManager.setTransferState(DataTransferState.CANCELED);
                    //Force to Close the operation.
					transportManager.closeDataChannel();
					
                    // A BaseResponse means the peer confirmed our cancel. Anything else is the
                    // peer's own cancel request, so the cancellation is passed on to the receive
                    // side.
                    if(mMessage instanceof BaseResponse){
                		mManager.CancelAllDone().fireEvent(null);
                	}
                	else{
                		mManager.cancelAll(PeerType.RECEIVE);
                	}
                    result = this;
					break;
                }

                else if (mMessage.getType() == MessageTypes.REPORT_PROGRESS) {
                    // REPORT_PROGRESS is assumed to be a ReportProgressMessage. Any other class with
                    // this type throws ClassCastException.
                    ReportProgressMessage reportMessage = (ReportProgressMessage) mMessage;
                    // The progress is cut to an int, and any value of 100 or more counts as
                    // completed.
                    int value = (int) reportMessage.getProgress();
                    ProgressInfo progress = mManager.getProgress(reportMessage.getFileIndex());
                    // A report for an unknown file index is dropped, and the machine stays in this
                    // state.
                    if(progress != null) {
                        progress.setValue(value);
                        if(value < 100) {
                        	// Intermediate progress only reaches the user for files that the
                        	// manager reports as reportable. Completion is always fired.
                        	if(mManager.isReportableFile(progress.getFileIndex())){
                        		progress.setState(DataTransferState.TRANSPORTING);
                        		//Notify the user about the new value on the progress bar.
                        		mManager.ProgressChanged().fireEvent(progress);
                        	}
                        //If the file was completed
                        } 
                        else {
                            progress.setState(DataTransferState.COMPLETED);
                            mManager.setIsThereTransferedFiles(true);
                            //Fire the event.
                            mManager.ProgressCompleted().fireEvent(progress);
                            // The thread of this file may still be finishing after its last
                            // bytes: its count of them, and transferFile would ignore the call
                            // while it is alive.
                            while (mManager.isTransferThreadRunning()) {
                                Thread.yield();
                            }
                            //If all files were transferred, mark the transfer as completed.
                            if (mManager.isTransferDone()) {
                            	// Marking COMPLETED lets the peer's CompletedResponseOK be handled
                            	// in the COMPLETED case.
                            	mManager.setTransferState(DataTransferState.COMPLETED);
                            } 
                          //Else keep moving to the next file on the index list.
                            else {
                                mManager.transferFile();
                            }
                        }
                    }
                    result = this;
                }
                else if (mMessage.getType() == MessageTypes.ADD_FILE) {
                    if(mMessage instanceof AddFileResponseNOK) {
                    	//Notify the Exception.
                        transportManager.Error().fireEvent(UTRConstant.ERROR_ALERT_DISK_FULL);
                    }
                    else{
                        mManager.commitNewFiles();
                    }
                    // A rejected add only raises ERROR_ALERT_DISK_FULL, and the transfer of the
                    // current files goes on.
                    result = this;
                }
                else if (mMessage.getType() == MessageTypes.CANCEL_FILE) {
                    mManager.transferFile();
                    result = this;
                }
                else if (mMessage.getType() == MessageTypes.CANCEL_INTENT) {
                    // CANCEL_INTENT is assumed to be a CancelFileIntentMessage.
                    CancelFileIntentMessage msgCancel = (CancelFileIntentMessage) mMessage;
                    mManager.cancelFiles(msgCancel.getFiles());
                    result = this;
                }
                else {
                    // An unexpected message is reported to the peer but does not stop the
                    // transfer.
                    transportManager.sendErrorMessage(guID, 0, "This message was not expected.");
                    result = this;
                }
                break;
                
            case COMPLETED:
            	if (mMessage.getType() == MessageTypes.COMPLETED && mMessage instanceof CompletedResponseOK) {
 				   	mManager.TransferCompleted().fireEvent(null);
	            	// Going back to IDLE lets a later ADD_FILE add more files and start a new round
	            	// in the same connection.
	            	mManager.setTransferState(DataTransferState.IDLE);
	            	result = this;
    			}
	            else if (mMessage.getType() == MessageTypes.ADD_FILE) {
	            	// Files added after completion restart the transfer without going through IDLE
	            	// first.
	            	mManager.commitNewFiles();
	            	mManager.transferFile();
	                result = this;
	            }
	            else{
	            	result = this;
	            }
                break;

            case CANCELED:
            	// Once canceled, only a cancel message gets an answer. Everything else is ignored,
            	// but the machine stays alive.
            	if (mMessage.getType() == MessageTypes.CANCEL_ALL) {
                	mManager.CancelAllDone().fireEvent(null);
            	}
    			result = this;
                break;
            default:
            	result = this;
                break;
        }

        return result;
    }

	@Override
	public void enterState() {
		//Set the state machine to the idle state.
		mManager.setTransferState(DataTransferState.IDLE);
		
	}

	@Override
	public void leaveState() {
		// Method that done nothing.
	}
}
