/*
 * Message of type COMPLETED reporting how many files and bytes arrived, under the keys
 * nrfilesreceived and bytesreceived. The file count is a boxed Integer and may be null, in which
 * case Gson's default settings leave its key out. The byte count is a primitive long and is always
 * written.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class CompletedMessage extends BaseMessage {
    //region Message info
    @SerializedName("nrfilesreceived")
    private Integer mNrFilesReceived;

    public Integer getNrFilesReceived() {
        return mNrFilesReceived;
    }

    public void setNrFilesReceived(Integer nrFilesReceived) {
        this.mNrFilesReceived = nrFilesReceived;
    }

    @SerializedName("bytesreceived")
    private long mBytesReceived;

    public long getBytesReceived() {
        return mBytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.mBytesReceived = bytesReceived;
    }
    //endregion

    public CompletedMessage(String guid, Integer nrFilesReceived, long bytesReceived){
        super(guid, MessageTypes.COMPLETED);

        this.mNrFilesReceived = nrFilesReceived;
        this.mBytesReceived = bytesReceived;
    }
}
