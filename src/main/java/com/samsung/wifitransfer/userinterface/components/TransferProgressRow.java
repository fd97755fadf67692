/*
 * One row of the transfer list, showing a file's name, status text, progress bar and selection
 * state. The adapter calls refreshRow when binding, passing the ViewHolder whose views are updated
 * and the row's list position. That stored position is read later by the cancel and open-file
 * click handlers to reach the file through the adapter. The open-file button launches a viewer for
 * the received file and falls back to a folder-view intent if no activity can open the file.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.userinterface.adapters.TransferProgressRecyclerAdapter;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.io.File;

/**
 * It displays the state of file transfer
 *
 */

public class TransferProgressRow extends RelativeLayout {

    /**
     * Set only by the constructor that takes an adapter; the two AttributeSet constructors leave
     * it null, so the click handlers depend on a row built with an adapter.
     */
    private TransferProgressRecyclerAdapter mAdapter;
    /**
     * Overwritten on every refreshRow, so a recycled row always acts on the position it was last
     * bound to.
     */
    private int mPositionInList;

    public TransferProgressRow(final Context context, TransferProgressRecyclerAdapter pAdapter) {
        super(context);
        mAdapter = pAdapter;
        init();
    }
    public TransferProgressRow(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransferProgressRow(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.transfer_progress_row_layout, this, true);
        Button openFileButton = (Button) findViewById(R.id.open_file_button);
        // The listener reads mPositionInList when clicked, not here, so it stays correct after the
        // row is rebound.
        openFileButton.setOnClickListener(getOpenFileOnClickListener());
    }

    public void refreshRow(TransferProgressRecyclerAdapter.ViewHolder holder,UIFileProgressInfo progressInfo,int positionInList,boolean showCheckBoxes,boolean isRowSelected){
        mPositionInList = positionInList;
        holder.fileName.setText(progressInfo.getFileName());
        holder.fileStatus.setText(progressInfo.getState().toString(getContext()));
        holder.transferProgress.setProgress(progressInfo.getProgressValue());
        holder.selectionIcon.setActivated(isRowSelected);
        // A new listener is attached on each bind; like the open-file one, it reads the position
        // field at click time.
        holder.cancelFileButton.setOnClickListener(getOnFileCancelClickListener());
        // The row first mirrors the selection, then updateItemsVisibility may clear it again, so
        // this order has to stay.
        this.setActivated(isRowSelected);
        updateItemsVisibility(holder,progressInfo,showCheckBoxes);
    }

    private void updateItemsVisibility(TransferProgressRecyclerAdapter.ViewHolder holder, UIFileProgressInfo progressInfo, boolean showCheckBoxes) {
        // Completed or canceled rows hide the progress bar, cancel button and selection icon, show
        // the status text, and are never drawn as selected, whatever isRowSelected says.
        if(progressInfo.getState() == DataTransferState.COMPLETED || progressInfo.getState() == DataTransferState.CANCELED){
            holder.transferProgress.setVisibility(GONE);
            holder.fileStatus.setVisibility(VISIBLE);
            holder.selectionIcon.setVisibility(INVISIBLE);
            holder.cancelFileButton.setVisibility(GONE);
            holder.selectionIcon.setActivated(false);
            this.setActivated(false);
            // The open button appears only for a completed file when this peer is the receiving
            // side.
            if(progressInfo.getState() == DataTransferState.COMPLETED && UTREngine.getType() == PeerType.RECEIVE){
                holder.openFileButton.setVisibility(VISIBLE);
            }else if(progressInfo.getState() == DataTransferState.CANCELED){
                holder.openFileButton.setVisibility(GONE);
            }
        }else{
            holder.cancelFileButton.setVisibility(VISIBLE);
            holder.transferProgress.setVisibility(VISIBLE);
            holder.fileStatus.setVisibility(INVISIBLE);
            holder.openFileButton.setVisibility(GONE);
            // For an unfinished file the selection icon shows only in selection mode; outside it
            // the activated state is cleared so that no stale selection is drawn.
            if(showCheckBoxes){
                holder.selectionIcon.setVisibility(VISIBLE);
            }else{
                holder.selectionIcon.setVisibility(INVISIBLE);
                this.setActivated(false);
            }
        }
    }

    private View.OnClickListener getOnFileCancelClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mAdapter.cancelSingleFile(mPositionInList);
            }
        };
    }

    private View.OnClickListener getOpenFileOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
            boolean wasError = false;
            try {
                final UIFileProgressInfo fileInfo = mAdapter.getFileProgressInfo(mPositionInList);
                // The path joins UTRConstant.APP_FOLDER and the file name directly, with no
                // separator added, and does not use the stored file path.
                final String filePathString = UTRConstant.APP_FOLDER + fileInfo.getFileName();
                File file = new File(filePathString);

                Intent intentAction = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the path via StringUtils.getMimeType, so the system
                // picks a viewer by type.
                intentAction.setDataAndType(Uri.fromFile(file), StringUtils.getMimeType(filePathString));
                getContext().startActivity(intentAction);
            } catch (final ActivityNotFoundException e) {
                wasError = true;
                e.printStackTrace();
                SLog.Log("TransferProgressRow.getOpenFileOnClickListener", e.getMessage());
            }

            // The fallback asks for a view of the app folder through a custom action with a
            // "folderPath" extra; if that also has no handler, the failure is only logged.
            if (wasError) {
                try {
                    Intent myIntent = new Intent();
                    myIntent.setAction("com.sec.android.app.myfiles.VIEW");
                    myIntent.putExtra("folderPath", UTRConstant.APP_FOLDER);
                    getContext().startActivity(myIntent);
                } catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                    SLog.Log("TransferProgressRow.getOpenFileOnClickListener", e.getMessage());
                }
            }
            }
        };
    }
}
