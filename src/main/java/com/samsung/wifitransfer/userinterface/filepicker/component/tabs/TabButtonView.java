/*
 * Draws one tab button whose label, width and text color are fixed at construction. The
 * constructor stores the label resource and selected flag, then init inflates the layout, binds
 * the label, creates a TabWidthCalculator and applies width, text and color in one pass through
 * updateView.
 */
package com.samsung.wifitransfer.userinterface.filepicker.component.tabs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.userinterface.filepicker.TabWidthCalculator;

public class TabButtonView extends RelativeLayout {

    @Bind(R.id.tab_button_text)
    protected TextView tabButtonText;

    private TabWidthCalculator widthCalculator;

    private int textResId;

    private boolean selected;

    public TabButtonView(Context context, int textResId, boolean selected) {
        super(context);
        this.textResId = textResId;
        // Both fields must be set before init, because init ends in updateView, which reads them.
        this.selected = selected;
        init();
    }

    private void updateView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The WRAP_CONTENT width is overwritten here; the calculator's float width is truncated,
        // so 120.9 becomes 120 pixels, while the height fills the parent.
        params.width = (int) widthCalculator.getTabWidth();
        this.setLayoutParams(params);

        if (tabButtonText != null) {
            tabButtonText.setText(textResId);
        }

        updateColor();
    }

    private void updateColor() {
        // This class has no setter for selected, so after construction the color changes only
        // through setTabButtonColor.
        if (selected) {
            setTabButtonColor(R.color.tab_selected);
        } else {
            setTabButtonColor(R.color.tab_unselected);
        }
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_button_view_layout, this, true);
        ButterKnife.bind(this);
        widthCalculator = new TabWidthCalculator(getContext());
        updateView();
    }

    public void setTabButtonColor(int resId) {
        // resId must be a color resource id, not a color value, since it is resolved through
        // ContextCompat.getColor.
        int color = ContextCompat.getColor(getContext(), resId);

        if (tabButtonText != null) {
            tabButtonText.setTextColor(color);
        }
    }
}
