/*
 * Shows a list of SoftAPInfo entries, one row per entry with its device name, and reports taps
 * through an Event. Callers replace the whole list with setSoftAPInfoList, which triggers a full
 * rebind. Each bind attaches a click listener that holds the bound position. A tap then fires
 * ItemSelected with the entry at that position in whatever list is current at click time.
 */
package com.samsung.wifitransfer.userinterface.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.connectionmodule.SoftAPInfo;
import com.samsung.wifitransfer.utils.Event;

import java.util.ArrayList;
import java.util.List;

public class SoftAPInfoRecyclerAdapter extends RecyclerView.Adapter<SoftAPInfoRecyclerAdapter.ViewHolder> {
    private List<SoftAPInfo> mSoftAPInfoList;
    private List<ViewHolder> mViewHolders;
    /**
     * Subscribers reach this through ItemSelected; it is fired with the SoftAPInfo of the tapped
     * row.
     */
    private Event<SoftAPInfo> mItemSelected;

    public SoftAPInfoRecyclerAdapter(Activity parent)
    {
        mSoftAPInfoList = new ArrayList<SoftAPInfo>();
        mViewHolders = new ArrayList<ViewHolder>();
        mItemSelected = new Event<SoftAPInfo>();
    }

    @Override
    public SoftAPInfoRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View deviceListRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.soft_ap_list_row_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(deviceListRow);

        mViewHolders.add(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SoftAPInfoRecyclerAdapter.ViewHolder viewHolder, int position)
    {
        viewHolder.deviceName.setText(mSoftAPInfoList.get(position).getDeviceName());
        // Holders are recycled, so the listener is rebuilt on every bind; otherwise a reused row
        // would report the position it showed before.
        viewHolder.itemView.setOnClickListener(getSoftAPRowClickListener(position));
    }

    public void setSoftAPInfoList(List<SoftAPInfo> softAPInfoList)
    {
        // The caller's list is kept by reference rather than copied, so the caller's later changes
        // to it appear only after another notify.
        mSoftAPInfoList = softAPInfoList;
        notifyDataSetChanged();
    }

    public Event<SoftAPInfo> ItemSelected()
    {
        return mItemSelected;
    }

    private View.OnClickListener getSoftAPRowClickListener(final int rowPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time indexes the current mSoftAPInfoList when the
                // click happens.
                mItemSelected.fireEvent(mSoftAPInfoList.get(rowPosition));
            }
        };
    }

    @Override
    public int getItemCount()
    {
        return mSoftAPInfoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView deviceName;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout inflated in onCreateViewHolder must contain a TextView with id
            // device_name.
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
        }
    }
}
