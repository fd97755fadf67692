package com.samsung.wifitransfer.userinterface.adapters;

import android.support.v7.widget.util.SortedListAdapterCallback;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.userinterface.components.UIFileProgressInfo;

/**
 * Sort order of the transfer rows: the file in transfer first, then the waiting files, then the
 * finished ones (completed, canceled or failed), each group by file index. Changes are passed on
 * to the adapter as notify calls.
 */
public class TransferSortedListCallback extends SortedListAdapterCallback<UIFileProgressInfo> {

    public TransferSortedListCallback(TransferProgressRecyclerAdapter pAdapter) {
        super(pAdapter);
    }

    @Override
    public int compare(UIFileProgressInfo pFirst, UIFileProgressInfo pSecond) {
        // State rank first, then file index. For example, TRANSPORTING file 5 comes before IDLE
        // file 1, which comes before COMPLETED file 0.
        int rankCompare = compareInts(stateRank(pFirst.getState()), stateRank(pSecond.getState()));
        if (rankCompare != 0) {
            return rankCompare;
        }
        return compareInts(pFirst.getFileIndex(), pSecond.getFileIndex());
    }

    @Override
    public boolean areContentsTheSame(UIFileProgressInfo pOldItem, UIFileProgressInfo pNewItem) {
        // Decides whether a row is rebound. Every field a row shows must be compared here, or a
        // change to it is not redrawn.
        return pOldItem.getState() == pNewItem.getState()
                && pOldItem.getProgressValue() == pNewItem.getProgressValue()
                && pOldItem.isSelected() == pNewItem.isSelected()
                && (pOldItem.getFileName() == null ? pNewItem.getFileName() == null
                        : pOldItem.getFileName().equals(pNewItem.getFileName()));
    }

    @Override
    public boolean areItemsTheSame(UIFileProgressInfo pFirst, UIFileProgressInfo pSecond) {
        // A row's identity is its file index alone, so a state change moves the same row instead
        // of adding a new one.
        return pFirst.getFileIndex() == pSecond.getFileIndex();
    }

    /**
     * TRANSPORTING 0, IDLE 1, every finished state 2.
     */
    private static int stateRank(DataTransferState pState) {
        if (pState == DataTransferState.TRANSPORTING) {
            return 0;
        } else if (pState == DataTransferState.IDLE) {
            return 1;
        }
        // Every state other than TRANSPORTING and IDLE falls into the last group.
        return 2;
    }

    private static int compareInts(int pFirst, int pSecond) {
        // Compares explicitly instead of subtracting, which could overflow for far-apart values.
        return pFirst < pSecond ? -1 : (pFirst == pSecond ? 0 : 1);
    }
}
