/*
 * Presents the Smart Switch notice as a dialog fragment with a never-show-again checkbox. The
 * view-creating override a removes the window title, inflates the layout and binds the checkbox.
 * The accept handler writes the inverted checkbox state to DeviceSupport and then calls a(). The
 * window is resized to wrap its content after super.w() and after each configuration change.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.utils.DeviceSupport;

/**
 * Smart Switch dialog with a "never show this again" checkbox.
 */
public class SmartSwitchDialogFragment extends k {

    @Bind(R.id.never_show_this_again_checkbox)
    protected CheckBox neverShowAgainCheckBox;

    private void updateDialogLayout() {
        Dialog dialog = b();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Sizes the window to its content. The step is skipped without error when no
                // dialog or window exists yet.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void saveNeverShowPreference() {
        // The stored flag means "show again", so it is the inverse of the box: checked stores
        // false and unchecked stores true.
        boolean showAgain = !neverShowAgainCheckBox.isChecked();
        DeviceSupport.setShowSmartSwitchDialog(showAgain);
    }

    private void requestDialogWindowFeature() {
        Dialog dialog = b();
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * @return true if the dialog is currently being displayed to the user
     */
    public boolean isDialogShowing() {
        Dialog dialog = b();
        // Returns false when there is no dialog yet, instead of throwing.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        // Runs before inflation because a window feature can only be requested before content is
        // added to the window.
        requestDialogWindowFeature();
        View view = inflater.inflate(R.layout.fragment_smart_switch_dialog,
                viewGroup, false);
        ButterKnife.bind(this, view);
        b(false);
        return view;
    }

    /**
     * Shows this dialog.
     *
     * @param fragmentManager FragmentManager
     */
    public void showDialog(q fragmentManager) {
        // Uses a fixed tag, so the fragment manager can find this dialog again by that tag.
        a(fragmentManager, "smartSwitchFragmentDialog");
    }

    @OnClick(R.id.accept_button)
    public void onAcceptClicked(View view) {
        // Only the accept button saves the preference; nothing else in this class writes it.
        saveNeverShowPreference();
        a();
    }

    @Override
    public void w() {
        super.w();
        updateDialogLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the wrap-content size again after the superclass has handled the configuration
        // change.
        updateDialogLayout();
    }
}
