/*
 * Wraps a RecyclerView of per-file transfer progress in a LinearLayout and passes each progress,
 * cancel and selection call on to a TransferProgressRecyclerAdapter. The layout is inflated when
 * the view is constructed, but the adapter is only created in setupRecyclerView. That call must
 * therefore come before any forwarding method, because until then mAdapter is null.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.userinterface.adapters.TransferProgressRecyclerAdapter;

import java.util.List;

/**
 * It contains a RecyclerView that display the progress of file transfer
 *
 */

public class TransferProgressListView extends LinearLayout {

    /**
     * Created in setupRecyclerView and null before that call; every public method except
     * setupRecyclerView reads it.
     */
    private TransferProgressRecyclerAdapter mAdapter;

    public TransferProgressListView(final Context context) {
        super(context);
        init();
    }

    public TransferProgressListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransferProgressListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated children become direct children of this view,
        // which is what lets setupRecyclerView find the RecyclerView by id on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.transfer_progress_list_layout, this, true);
    }

    /**
     * transferResume is handed to the adapter unchanged; how it is used is decided by the adapter.
     */
    public void setupRecyclerView(final TextView transferResume){
        RecyclerView transferProgressRecyclerView = (RecyclerView)findViewById(R.id.progress_recycler_view);
        transferProgressRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Clearing the item animator means that frequent progress updates redraw rows in place,
        // without change animations.
        transferProgressRecyclerView.setItemAnimator(null);
        mAdapter = new TransferProgressRecyclerAdapter(getContext(),transferResume);
        transferProgressRecyclerView.setAdapter(mAdapter);
    }

    public void setFileInfoList(final List<FileInfo> fileInfoList) {
        mAdapter.setFileInfoList(fileInfoList);
    }

    public void increaseProgress(final int fileIndex, final int value) {
        mAdapter.increaseProgress(fileIndex, value);
    }

    public void completeProgress(final int fileIndex) {
        mAdapter.completeProgress(fileIndex);
    }

    /**
     * Makes the same adapter call as cancelAllItems.
     */
    public void onCancelTransfer(){
        mAdapter.cancelTransfer();
    }

    public void setSelectionModeTo(boolean selectable){mAdapter.setSelectionModeTo(selectable);}

    public boolean isSelectionModeActive(){return mAdapter.isSelectionModeActive();}

    public void addFiles(List<FileInfo> pFileList,List<ProgressInfo> pProgressList){
        mAdapter.addFiles(pFileList,pProgressList);
    }

    public void cancelAllItems(){mAdapter.cancelTransfer();}
}
