/*
 * A compound LinearLayout that wraps a RecyclerView for a device list. Each constructor inflates
 * the layout into this view and binds the RecyclerView. setReceiverAdapter then installs a
 * vertical LinearLayoutManager, a DefaultItemAnimator and the given DeviceAdapter. After
 * setShouldDisableTouchEvent(true), this view intercepts every touch before the list sees it, so
 * the list can be neither scrolled nor tapped until the flag is cleared again.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.userinterface.adapter.DeviceAdapter;

public class ReceiverRecyclerList extends LinearLayout{

    @Bind(R.id.receiver_list_recycler_view)
    RecyclerView receiverListRecyclerView;

    /**
     * False by default, so touches reach the list until this is set to true.
     */
    private boolean touchEventsDisabled;

    public void setReceiverAdapter(final DeviceAdapter adapter){
        // Calls made while the field is unbound are ignored. Each constructor binds it before
        // returning.
        if (this.receiverListRecyclerView != null){
            // Each call replaces the layout manager and animator together with the adapter.
            this.receiverListRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.receiverListRecyclerView.setItemAnimator(new DefaultItemAnimator());
            this.receiverListRecyclerView.setAdapter(adapter);
        }
    }

    public ReceiverRecyclerList(Context context){
        super(context);
        initView();
    }

    public ReceiverRecyclerList(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public ReceiverRecyclerList(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev){
        // Returning true sends the gesture to this view's own onTouchEvent, which is not
        // overridden here.
        return this.touchEventsDisabled;
    }

    public void setShouldDisableTouchEvent(final boolean touchEventsDisabled){
        this.touchEventsDisabled = touchEventsDisabled;
    }

    private void initView(){
        // Passing this as the root makes the inflated views children of this layout, which bind
        // then searches.
        LayoutInflater.from(getContext()).inflate(R.layout.component_receiver_list, this);
        ButterKnife.bind(this);
    }
}
