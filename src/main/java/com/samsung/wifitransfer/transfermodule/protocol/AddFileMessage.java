/*
 * Message of type ADD_FILE carrying a list of file descriptions, their count and their total byte
 * size, which Gson writes under the keys nrfiles, totalsize and files.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddFileMessage extends BaseMessage {

    //region Messages info
    @SerializedName("nrfiles")
    private Integer mNrFiles;

    public Integer getNrFiles() {
        return mNrFiles;
    }

    public void setNrFiles(Integer nrFiles) {
        this.mNrFiles = nrFiles;
    }

    @SerializedName("totalsize")
    private long mTotalSize;

    public long getTotalSize() {
        return mTotalSize;
    }

    /**
     * Takes an int that widens into the long field, so a total above Integer.MAX_VALUE can only be
     * set through the constructor.
     */
    public void setTotalSize(int totalSize) {
        this.mTotalSize = totalSize;
    }

    @SerializedName("files")
    private List<FileInfo> mFiles;

    public List<FileInfo> getFiles() {
        return mFiles;
    }

    public void setFiles(List<FileInfo> files) {
        this.mFiles = files;
    }
    //endregion

    public AddFileMessage(String guid, Integer nrFiles, long totalSize, List<FileInfo> files) {
        super(guid, MessageTypes.ADD_FILE);

        mFiles = files;
        mNrFiles = nrFiles;
        mTotalSize = totalSize;
    }
}
