/*
 * A dialog with a never-show-again checkbox and two buttons. Both buttons save the checkbox state
 * through DeviceSupport.setShowAgain and then call a(). The configuration button first hands the
 * click to the listener set by setConfigurationClickListener, if there is one. showDialog calls
 * a(manager, tag) with a fixed tag. isDialogShowing reports false when b() gives no dialog. Its
 * window is set back to wrap its content after super.w() and after configuration changes.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.samsung.wifitransfer.util.DeviceSupport;

public class MobileDataDialogFragment extends DialogFragment{

    @Bind(R.id.never_show_this_again_checkbox)
    CheckBox neverShowAgainCheckBox;

    private View.OnClickListener configurationClickListener;

    /**
     * When b() returns null, the result is false rather than an exception.
     */
    public boolean isDialogShowing(){
        final Dialog dialog=this.b();
        if(dialog!=null){
            return dialog.isShowing();
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        this.applyWrapContentLayout();
    }

    @Override
    public void w(){
        super.w();
        this.applyWrapContentLayout();
    }

    private void applyWrapContentLayout(){
        final Dialog dialog=this.b();
        if(dialog!=null){
            final Window window=dialog.getWindow();
            if(window!=null){
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @OnClick(R.id.configuration_button)
    public void onConfigurationClicked(final View view){
        // The listener is optional. Without it, this button behaves like accept.
        if(this.configurationClickListener!=null){
            this.configurationClickListener.onClick(view);
        }
        // The preference is saved after the listener runs, so it is stored even if the listener
        // ends up showing other UI.
        this.saveShowAgainPreference();
        this.a();
    }

    @OnClick(R.id.accept_button)
    public void onAcceptClicked(final View view){
        this.saveShowAgainPreference();
        this.a();
    }

    /**
     * Returns this so the call can be chained, as in newInstance-style construction followed by
     * .setConfigurationClickListener(l).showDialog(fm).
     */
    public MobileDataDialogFragment setConfigurationClickListener(final View.OnClickListener listener){
        this.configurationClickListener=listener;
        return this;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState){
        // The window feature is requested before the layout is inflated, so it is set before any
        // content is added.
        this.requestDialogWindowFeature();

        final View view=inflater.inflate(R.layout.fragment_mobile_data_dialog,container,false);
        ButterKnife.bind(this,view);
        this.b(false);
        return view;
    }

    private void saveShowAgainPreference(){
        // The stored flag is the inverse of the checkbox: checked saves false, unchecked saves
        // true.
        if(this.neverShowAgainCheckBox.isChecked()){
            DeviceSupport.setShowAgain(false);
        }else{
            DeviceSupport.setShowAgain(true);
        }
    }

    public void showDialog(final q fragmentManager){
        // The tag is fixed, so every call passes the same name with the given manager.
        this.a(fragmentManager,"mobileDataDialogFragment");
    }

    private void requestDialogWindowFeature(){
        final Window window=this.b().getWindow();
        // Skips the request when b() has no window.
        if(window!=null){
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
