/*
 * Wraps a CheckBox inside a RelativeLayout so the whole area acts as one checkable control. The
 * constructors inflate the layout and bind root and checkBox, XML attributes then set padding,
 * initial state and button drawable, and every Checkable call is forwarded to the inner checkBox.
 * Clicks and long clicks on either inner view feed into one stored click listener and one stored
 * long-click listener, and each receives checkBox as the clicked view.
 */
package com.samsung.wifitransfer.userinterface.filepicker.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.samsung.utr.universaltransfer.R;

public class WrappedCheckBox extends RelativeLayout implements Checkable {
    @Bind(R.id.root)
    protected RelativeLayout root;

    @Bind(R.id.checkbox)
    protected CheckBox checkBox;

    /**
     * Stored here because setOnClickListener is overridden to keep it; it runs only through
     * notifyClick from the inner views' handlers.
     */
    private OnClickListener clickListener;

    private OnLongClickListener longClickListener;

    /**
     * With no AttributeSet nothing is read, so the check state, button drawable and root padding
     * stay as the inflated layout defines them.
     */
    public WrappedCheckBox(Context context) {
        super(context);
        init();
    }

    public WrappedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must come first because readAttributes writes to root and checkBox, which stay null
        // until ButterKnife.bind has run.
        init();
        readAttributes(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.wrapped_check_box, this);
        ButterKnife.bind(this);
    }

    // Indices refer to positions in the WrappedCheckBox styleable array.
    private void applyPadding(TypedArray typedArray) {
        // A uniform padding at index 0 wins over the per-side values; a value of 12.7px, for
        // example, becomes 12 on all four sides after the int cast.
        if (typedArray.hasValue(0)) {
            int padding = (int) typedArray.getDimension(0, 0);
            root.setPadding(padding, padding, padding, padding);
        } else {
            // Each missing side defaults to 0, so whenever attributes are read, any padding root
            // had from its layout is replaced.
            int paddingLeft = (int) typedArray.getDimension(3, 0);
            int paddingTop = (int) typedArray.getDimension(1, 0);
            int paddingRight = (int) typedArray.getDimension(2, 0);
            int paddingBottom = (int) typedArray.getDimension(4, 0);
            root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs,
                com.samsung.wifitransfer.AppStyleables.ProgressCircleAttrs.WrappedCheckBox
        );

        if (typedArray != null) {
            // The finally block recycles the array even if applying an attribute throws.
            try {
                applyPadding(typedArray);

                // setChecked is called even when the attribute is absent, so the box then starts
                // unchecked.
                boolean checked = typedArray.getBoolean(5, false);
                checkBox.setChecked(checked);

                // Index 6 is the button drawable; when absent the default button stays.
                Drawable drawable = typedArray.getDrawable(6);
                if (drawable != null) {
                    checkBox.setButtonDrawable(drawable);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void notifyClick() {
        if (clickListener != null) {
            // The listener gets the inner checkBox as its view argument, not this wrapper.
            clickListener.onClick(checkBox);
        }
    }

    private void notifyLongClick() {
        if (longClickListener != null) {
            longClickListener.onLongClick(checkBox);
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public boolean performClick() {
        // The click goes to the inner box, which toggles itself and triggers its own bound click
        // handler rather than calling the stored listener directly.
        return checkBox.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is only stored and the superclass registration is skipped, so it fires
        // solely through the inner views' handlers.
        clickListener = onClickListener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        longClickListener = onLongClickListener;
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    @OnLongClick(R.id.checkbox)
    protected boolean onCheckBoxLongClick(View v) {
        notifyLongClick();
        // Returning false leaves the long press unconsumed by this view.
        return false;
    }

    @OnClick(R.id.checkbox)
    protected void onCheckBoxClick(View v) {
        // A direct tap has already toggled the checkbox itself, so only the listener is notified
        // here.
        notifyClick();
    }

    @OnLongClick(R.id.root)
    protected boolean onRootLongClick(View v) {
        notifyLongClick();
        // As with the checkbox, false leaves the long press unconsumed.
        return false;
    }

    @OnClick(R.id.root)
    protected void onRootClick(View v) {
        // A tap elsewhere on root toggles the box by clicking it first, so the listener called
        // afterwards sees the new state.
        checkBox.performClick();
        notifyClick();
    }
}
