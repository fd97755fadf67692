/*
 * UI-side record of one file's transfer. It combines the index, progress value and state from a
 * ProgressInfo with the name, size and path from a FileInfo, and adds a selection flag. All fields
 * are mutable through setters, and toFileInfo builds a FileInfo from the current values.
 */
package com.samsung.wifitransfer.userinterface.components;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;

public class UIFileProgressInfo {
    private DataTransferState mState;
    private int mFileIndex;
    private int mProgressValue;
    private String mFileName;
    private long mFileSize;
    private String mFilePath;
    /**
     * Not taken from either source object, so every new instance starts unselected.
     */
    private boolean isSelected = false;




    /**
     * Values are read once here; the instance does not follow later changes made through pi or fi.
     */
    public UIFileProgressInfo(ProgressInfo pi,FileInfo fi){
        this.mFileIndex = pi.getFileIndex();
        this.mProgressValue = pi.getValue();
        this.mState = pi.getState();
        this.mFileName = fi.getName();
        this.mFileSize = fi.getSize();
        this.mFilePath = fi.getPath();
    }



    public int getFileIndex() {
        return mFileIndex;
    }

    public void setFileIndex(int mFileIndex) {
        this.mFileIndex = mFileIndex;
    }

    public int getProgressValue() {
        return mProgressValue;
    }

    public void setProgressValue(int mProgressValue) {
        this.mProgressValue = mProgressValue;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public DataTransferState getState() {
        return mState;
    }

    public void setState(DataTransferState mState) {
        this.mState = mState;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Carries the index, name, size and path only; the progress value, state and selection flag
     * are left out.
     */
    public FileInfo toFileInfo(){
        return new FileInfo(mFileIndex,mFileName,mFileSize,mFilePath);
    }
}
