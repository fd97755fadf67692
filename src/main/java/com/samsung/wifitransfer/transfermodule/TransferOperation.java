/*
 * Defines small nested classes that each carry the arguments of one request or notification, or
 * nothing at all. None holds logic: a constructor stores its arguments and getters return them
 * unchanged, so a class with no fields is told apart by its type alone. Lists and ProgressInfo
 * objects are kept by reference, never copied or checked for null, so a receiver sees any later
 * change the creator makes to the same list.
 */
package com.samsung.wifitransfer.transfermodule;

import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.utils.PeerType;

import java.util.List;

public class TransferOperation {

    /**
     * Like the other field-less classes here, it carries no data, so only its type distinguishes
     * it.
     */
    public static class CallFileListChangeEvent {

    }

    public static class CallCancelNotificationProgressBar {

    }

    /**
     * The PeerType is stored as given, with no default, so getType returns null if null was passed
     * in.
     */
    public static class CallSetType {
        private PeerType mType;

        public CallSetType(PeerType pType) {
            mType = pType;
        }

        public PeerType getType() {
            return mType;
        }
    }

    /**
     * All three arguments are Strings in fixed order, IP first and then the two names, so swapping
     * the two name arguments still compiles but exchanges the values.
     */
    public static class CallStartSender {
        private String mIP;
        private String mName;
        private String mConnectedName;

        public CallStartSender(String pIP, String pName, String pConnectedName) {
            mIP = pIP;
            mName = pName;
            mConnectedName = pConnectedName;
        }


        public String getIP() {
            return mIP;
        }

        public String getName() {
            return mName;
        }

        public String getConnectedName() {
            return mConnectedName;
        }

    }

    public static class CallStartReceiver {

    }

    public static class CallStopSender {

    }

    public static class CallStopReceiver {

    }

    public static class TransferCompletedEvent {

    }

    /**
     * Holds file paths as plain strings, unlike CallCancelFiles and GetFileInfoListEvent, which
     * hold FileInfo objects.
     */
    public static class CallSetFilePathList {
        private List<String> mList;

        public CallSetFilePathList(List<String> pList) {
            mList = pList;
        }

        public List<String> getList() {
            return mList;
        }
    }

    public static class CallGetFileInfoList {

    }

    public static class GetFileInfoListEvent {
        private List<FileInfo> mList;

        public GetFileInfoListEvent(List<FileInfo> pList) {
            mList = pList;
        }

        public List<FileInfo> getList() {
            return mList;
        }
    }

    /**
     * Same shape as ProgressCompletedEvent, so only the class type separates the two.
     */
    public static class ProgressChangedEvent {
        private ProgressInfo mInfo;

        public ProgressChangedEvent(ProgressInfo pInfo) {
            mInfo = pInfo;
        }

        public ProgressInfo getInfo() {
            return mInfo;
        }
    }

    /**
     * Fixed at construction with no setter, so sending the other value needs a new object; the
     * same holds for every class here.
     */
    public static class CallSendConnectionResponse {
        private boolean mValue;

        public CallSendConnectionResponse(boolean pValue) {
            mValue = pValue;
        }

        public boolean getValue() {
            return mValue;
        }
    }

    public static class SenderDisconnectedEvent {

    }

    public static class ProgressCompletedEvent {
        private ProgressInfo mInfo;

        public ProgressCompletedEvent(ProgressInfo pInfo) {
            mInfo = pInfo;
        }

        public ProgressInfo getInfo() {
            return mInfo;
        }
    }

    public static class CallSendFiles {

    }

    /**
     * The int code is kept exactly as passed, and nothing here limits its range.
     */
    public static class ErrorEvent {
        private int mValue;

        public ErrorEvent(int pValue) {
            mValue = pValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static class DisconnectCompletedEvent {

    }

    public static class FileListUpdatedEvent {

    }

    public static class PermissionRequestEvent {
        private String mValue;

        public PermissionRequestEvent(String pValue) {
            mValue = pValue;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static class PermissionResponseEvent {
        private boolean mValue;

        public PermissionResponseEvent(boolean pValue) {
            mValue = pValue;
        }

        public boolean getValue() {
            return mValue;
        }
    }

    public static class CallSendDisconnectMessage {

    }

    public static class CallSendAddFilesMessage {
        private List<String> mFiles;

        public CallSendAddFilesMessage(List<String> pFiles) {
            mFiles = pFiles;
        }

        public List<String> getFiles() {
            return mFiles;
        }
    }

    public static class CancelAllEvent {

    }

    public static class CallCancelAll {

    }

    public static class CallCancelFiles {
        private List<FileInfo> mFiles;

        public CallCancelFiles(List<FileInfo> pFiles) {
            mFiles = pFiles;
        }

        public List<FileInfo> getFiles() {
            return mFiles;
        }
    }

    /**
     * Pairs a FileInfo list with a ProgressInfo list; the constructor does not compare their
     * sizes, so any index match between the two is up to the creator.
     */
    public static class FileListChangeEvent {
        private List<FileInfo> mFileList;
        private List<ProgressInfo> mProgressList;

        public FileListChangeEvent(List<FileInfo> pFileList, List<ProgressInfo> pProgressList) {
            mFileList = pFileList;
            mProgressList = pProgressList;
        }

        public List<FileInfo> getFileList() {
            return mFileList;
        }

        public List<ProgressInfo> getProgressList() {
            return mProgressList;
        }
    }

    public static class CallGetCurrentTransferState {

    }

    /**
     * Identical in shape to TransferStateEvent, so the two differ only by class.
     */
    public static class CurrentTransferStateEvent {

        private DataTransferState mState;

        public CurrentTransferStateEvent(DataTransferState pState) {
            mState = pState;
        }

        public DataTransferState getState() {
            return mState;
        }
    }

    public static class TransferStateEvent {

        private DataTransferState mState;

        public TransferStateEvent(DataTransferState state) {
            mState = state;
        }

        public DataTransferState getState() {
            return mState;
        }
    }
}
