/*
 * Backs the transfer progress list. Each row pairs a FileInfo with its ProgressInfo as a
 * UIFileProgressInfo, held in a SortedList whose order comes from TransferSortedListCallback.
 * setFileInfoList or addFiles fill the list. increaseProgress and completeProgress then find rows
 * by file index rather than by position, because sorting can move rows. Cancelling marks rows as
 * selected and posts their FileInfos on the default EventBus as CallCancelFiles, while selection
 * mode controls how each row is drawn on bind.
 */
package com.samsung.wifitransfer.userinterface.adapters;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.userinterface.components.TransferProgressRow;
import com.samsung.wifitransfer.userinterface.components.UIFileProgressInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TransferProgressRecyclerAdapter extends RecyclerView.Adapter<TransferProgressRecyclerAdapter.ViewHolder>
{
    /**
     * Its sort order is decided by TransferSortedListCallback, which is given this adapter.
     */
    private SortedList<UIFileProgressInfo> mSortedProgressFileList;
    private TextView mTransferResume;
    /**
     * Number shown as done in the summary text; it is set to the last completed file index plus
     * one.
     */
    private int mCurrentFileIndex;
    private Context mContext;
    /**
     * Passed to every row on bind; turning it off sends a cancel request for the rows still
     * selected.
     */
    private boolean isSelectModeOn;

    public TransferProgressRecyclerAdapter(Context context, TextView transferResume)
    {
        mCurrentFileIndex = 0;
        isSelectModeOn = false;
        mTransferResume = transferResume;
        mSortedProgressFileList = new SortedList<>(UIFileProgressInfo.class,
                new TransferSortedListCallback(this));
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each row is a TransferProgressRow built in code rather than inflated from a layout, and
        // it receives this adapter.
        TransferProgressRow progressRow = new TransferProgressRow(mContext, this);
        return new ViewHolder(progressRow);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        UIFileProgressInfo progressInfo = mSortedProgressFileList.get(position);
        TransferProgressRow progressRowView = (TransferProgressRow) holder.itemView;

        // Here position is the row's place in sorted order, not the file index.
        progressRowView.refreshRow(holder, progressInfo, position, isSelectModeOn, progressInfo.isSelected());
    }

    @Override
    public int getItemCount()
    {
        return mSortedProgressFileList.size();
    }

    /**
     * Starts a fresh list. Each file gets a new ProgressInfo whose file index is its position in
     * the given list, and the first file is marked TRANSPORTING. For example, three files get
     * indexes 0, 1 and 2, and the summary is formatted with 0 and 3.
     */
    public void setFileInfoList(List<FileInfo> progressFileInfoList)
    {
        mSortedProgressFileList.clear();
        mCurrentFileIndex = 0;

        ArrayList<ProgressInfo> startProgressInfo = new ArrayList<ProgressInfo>();
        for (int i = 0; i < progressFileInfoList.size(); i++) {
            ProgressInfo newProgress = new ProgressInfo();
            newProgress.setFileIndex(i);
            startProgressInfo.add(newProgress);
        }
        startProgressInfo.get(0).setState(DataTransferState.TRANSPORTING);

        addAllFiles(progressFileInfoList, startProgressInfo);
        mTransferResume.setText(mContext.getString(R.string.transfer_resume_text, 0, mSortedProgressFileList.size()));
        notifyDataSetChanged();
    }

    private void addAllFiles(List<FileInfo> fileInfoList, List<ProgressInfo> progressInfoList)
    {
        ArrayList<UIFileProgressInfo> unsortedFileProgressInfoList = parseToProgressFileInfo(fileInfoList, progressInfoList);
        // Batching makes the SortedList send one combined update instead of one per add.
        mSortedProgressFileList.beginBatchedUpdates();

        for (UIFileProgressInfo fileProgress : unsortedFileProgressInfoList) {
            mSortedProgressFileList.add(fileProgress);
        }

        mSortedProgressFileList.endBatchedUpdates();
    }

    private ArrayList<UIFileProgressInfo> parseToProgressFileInfo(List<FileInfo> fileInfoList, List<ProgressInfo> progressInfoList)
    {
        ArrayList<UIFileProgressInfo> fileProgressInfoArrayList = new ArrayList<>();

        // Pairing goes by index i, so progressInfoList must be at least as long as fileInfoList.
        for (int i = 0; i < fileInfoList.size(); i++) {
            UIFileProgressInfo file = new UIFileProgressInfo(progressInfoList.get(i), fileInfoList.get(i));
            fileProgressInfoArrayList.add(file);
        }

        return fileProgressInfoArrayList;
    }

    /**
     * Replaces the contents using the progress states the caller supplies; the summary keeps the
     * current mCurrentFileIndex rather than resetting to 0.
     */
    public void addFiles(List<FileInfo> pFileList, List<ProgressInfo> pProgressList)
    {
        mSortedProgressFileList.clear();
        addAllFiles(pFileList, pProgressList);
        mTransferResume.setText(mContext.getString(R.string.transfer_resume_text, mCurrentFileIndex, mSortedProgressFileList.size()));
        notifyDataSetChanged();
    }

    public void increaseProgress(int fileInfoIndex, int newProgress)
    {
        // A file index not present in the list gives -1, and the update is then ignored.
        if (findPositionByFileIndex(fileInfoIndex) != -1) {
            mSortedProgressFileList.get(findPositionByFileIndex(fileInfoIndex)).setProgressValue(newProgress);
            notifyItemChanged(findPositionByFileIndex(fileInfoIndex));
        }
    }

    public void completeProgress(int fileInfoIndex)
    {
        // For example, completing file index 2 makes the summary read 3 out of the total.
        mCurrentFileIndex = fileInfoIndex + 1;

        int filePositionInList = findPositionByFileIndex(fileInfoIndex);

        UIFileProgressInfo fileProgressInfo = mSortedProgressFileList.get(filePositionInList);
        fileProgressInfo.setState(DataTransferState.COMPLETED);
        fileProgressInfo.setIsSelected(false);
        // Changing the state can change where the row sorts, so the SortedList moves it to its new
        // place.
        mSortedProgressFileList.recalculatePositionOfItemAt(filePositionInList);

        if (fileInfoIndex < mSortedProgressFileList.size()) {
            mTransferResume.setText(mContext.getString(R.string.transfer_resume_text, mCurrentFileIndex, mSortedProgressFileList
                    .size()));
        }

        // A full refresh is used because the completed row may have moved to another position.
        notifyDataSetChanged();
    }

    /**
     * Linear scan mapping a file index to its current sorted position; it returns -1 when no row
     * has that index.
     */
    private int findPositionByFileIndex(int fileInfoIndex)
    {
        for (int i = 0; i < mSortedProgressFileList.size(); i++) {
            UIFileProgressInfo progressInfo = mSortedProgressFileList.get(i);
            if (progressInfo.getFileIndex() == fileInfoIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Selects every row still TRANSPORTING or IDLE and then cancels the selection, so completed
     * rows are never included.
     */
    public void cancelTransfer()
    {
        for (int i = 0; i < mSortedProgressFileList.size(); i++) {
            if (isItemSelectable(i)) {
                mSortedProgressFileList.get(i).setIsSelected(true);
            }
        }

        cancelSelectedFiles();
    }

    /**
     * Collects the FileInfo of each selected row and posts one CallCancelFiles only when at least
     * one row is selected. The selection flags themselves are left as they are.
     */
    private void cancelSelectedFiles()
    {
        ArrayList<FileInfo> fileInfoList = new ArrayList<>();
        mSortedProgressFileList.beginBatchedUpdates();

        for (int i = 0; i < mSortedProgressFileList.size(); i++) {
            UIFileProgressInfo fileProgressInfo = mSortedProgressFileList.get(i);

            if (fileProgressInfo.isSelected()) {
                FileInfo fileInfo = fileProgressInfo.toFileInfo();
                fileInfoList.add(fileInfo);
            }
        }

        mSortedProgressFileList.endBatchedUpdates();

        if (fileInfoList.size() > 0) {
            EventBus.getDefault().post(new TransferOperation.CallCancelFiles(fileInfoList));
        }
    }

    /**
     * filePosition is a sorted position, not a file index. CancelAllEvent follows only when no row
     * is left in the IDLE state.
     */
    public void cancelSingleFile(int filePosition)
    {
        mSortedProgressFileList.get(filePosition).setIsSelected(true);
        cancelSelectedFiles();

        if (!isAnyFileInTransfer()) {
            EventBus.getDefault().post(new TransferOperation.CancelAllEvent());
        }
    }

    /**
     * Only IDLE rows count here; rows in TRANSPORTING or COMPLETED return false.
     */
    private boolean isAnyFileInTransfer()
    {
        for (int i = 0; i < mSortedProgressFileList.size(); i++) {
            UIFileProgressInfo fileProgressInfo = mSortedProgressFileList.get(i);

            if (fileProgressInfo.getState() == DataTransferState.IDLE) {
                return true;
            }
        }

        return false;
    }

    public void setSelectionModeTo(boolean selectable)
    {
        isSelectModeOn = selectable;

        // Leaving selection mode sends a cancel request for whatever rows were selected before the
        // switch.
        if (!selectable) {
            cancelSelectedFiles();
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionModeActive()
    {
        return isSelectModeOn;
    }

    /**
     * Only rows that are TRANSPORTING or IDLE can be selected for cancellation.
     */
    public boolean isItemSelectable(int position)
    {
        UIFileProgressInfo progressInfo = mSortedProgressFileList.get(position);

        return (progressInfo.getState() == DataTransferState.TRANSPORTING || progressInfo.getState() == DataTransferState.IDLE);
    }

    public UIFileProgressInfo getFileProgressInfo(int position)
    {
        return mSortedProgressFileList.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView fileName;
        public TextView fileStatus;
        public ProgressBar transferProgress;
        public ImageView selectionIcon;
        public Button openFileButton;
        public ImageButton cancelFileButton;

        public ViewHolder(View itemView)
        {
            super(itemView);

            fileName = (TextView) itemView.findViewById(R.id.file_name);
            fileStatus = (TextView) itemView.findViewById(R.id.file_status);
            transferProgress = (ProgressBar) itemView.findViewById(R.id.transfer_progress_bar);
            selectionIcon = (ImageView) itemView.findViewById(R.id.selection_icon);
            // Every new holder starts with its selection icon inactive; refreshRow sets the state
            // for each item on bind.
            selectionIcon.setActivated(false);
            openFileButton = (Button) itemView.findViewById(R.id.open_file_button);
            cancelFileButton = (ImageButton) itemView.findViewById(R.id.cancel_file_button);
        }
    }
}
