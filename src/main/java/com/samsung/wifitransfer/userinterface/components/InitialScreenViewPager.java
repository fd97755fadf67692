/*
 * A compound LinearLayout that inflates a layout containing a ViewPager into itself and exposes
 * that pager through getViewPager. Touches are blocked from the start. While blocked, every touch
 * is both intercepted before the children see it and consumed here, so the pager cannot be swiped.
 * setEnabled(true) clears the block, and then both methods return false.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class InitialScreenViewPager extends LinearLayout{

    @Bind(R.id.component_view_pager)
    ViewPager viewPager;

    // touches are swallowed until setEnabled(true) is called
    private boolean touchBlocked = true;

    public InitialScreenViewPager(Context context){
        super(context);
        initView();
    }

    public InitialScreenViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public InitialScreenViewPager(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Passing this as the root makes the layout's views children of this LinearLayout, so bind
        // can find the pager among them.
        LayoutInflater.from(getContext()).inflate(R.layout.component_initial_screen_view_pager, this);
        ButterKnife.bind(this);
    }

    public ViewPager getViewPager(){
        return viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Returning true takes the gesture away from the pager.
        return touchBlocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        return touchBlocked;
    }

    @Override
    public void setEnabled(final boolean enabled){
        // This changes only the touch block. The superclass's enabled state is left as it is.
        this.touchBlocked = !enabled;
    }
}
