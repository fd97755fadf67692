/*
 * Announces a whole transfer: a START-typed message with the file count, the combined byte size,
 * the per-file entries and the owner, which Gson maps to the keys nrfiles, totalsize, files and
 * owner. The receiver's start state compares the total size with free storage and takes the file
 * list from it.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StartMessage extends BaseMessage {

    @SerializedName("nrfiles")
    private Integer mNrFiles;

    @SerializedName("totalsize")
    private long mTotalSize;

    @SerializedName("files")
    private List<FileInfo> mFiles;

    @SerializedName("owner")
    private String mOwner;

    /**
     * The START type matches the case the receiver's start state switches on.
     */
    public StartMessage(String guid, String owner, Integer numFiles, long totalSize, List<FileInfo> files) {
        super(guid, MessageTypes.START);
        mNrFiles = numFiles;
        mTotalSize = totalSize;
        mFiles = files;
        mOwner = owner;
    }

    public Integer getNrFiles(){
        return mNrFiles;
    }

    public void setNrFiles(Integer nrFiles){
        mNrFiles = nrFiles;
    }

    public long getTotalSize(){ return mTotalSize; }

    public void setTotalSize(int totalSize){
        mTotalSize = totalSize;
    }

    /**
     * The list is stored and returned as the same reference, so the caller and this message share
     * it.
     */
    public List<FileInfo> getFiles(){ return mFiles; }

    public void setFiles(List<FileInfo> files){ mFiles = files; }

    public String getOwner(){ return mOwner; }

    public void setOwner(String owner){ mOwner = owner; }
}
