/*
 * Message of type CANCEL_FILE listing integers under the key files. ProtocolSerializer tells it
 * apart from CancelFileIntentMessage only by the type value.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CancelFileMessage extends BaseMessage {
    //region Message info
    @SerializedName("files")
    private List<Integer> mFiles;

    public List<Integer> getFiles() {
        return mFiles;
    }

    public void setFiles(List<Integer> pFiles) {
        this.mFiles = pFiles;
    }
    //endregion

    public CancelFileMessage(String guid, List<Integer> pFiles){
        super(guid, MessageTypes.CANCEL_FILE);

        this.mFiles = pFiles;
    }
}
