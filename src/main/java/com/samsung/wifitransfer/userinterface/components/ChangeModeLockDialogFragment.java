/*
 * A dialog that lets the user choose a preferred mode (last used, send or receive) from a radio
 * group. onCreateView inflates and binds the layout, then checks the radio that matches
 * PreferredMode.getCurrent(). Tapping any option stores the new mode, passes a new
 * PreferredModeChangedEvent to c.a().d(...), shows the bound confirmation text as a short toast
 * and calls a(). After a configuration change, and after super.w(), the dialog window is set back
 * to wrap its content.
 */
package com.samsung.wifitransfer.userinterface.components;

import a.a.a.c;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.util.PreferredMode;
import com.samsung.wifitransfer.userinterface.event.PreferredModeChangedEvent;

public class ChangeModeLockDialogFragment extends DialogFragment{

    @Bind(R.id.mode_lock_radio_group)
    protected RadioGroup radioGroup;
    @BindString(R.string.changed_mode_lock)
    protected String changedModeLock;

    public static ChangeModeLockDialogFragment newInstance(){
        return new ChangeModeLockDialogFragment();
    }

@OnClick({R.id.prefer_last_used,R.id.prefer_send,R.id.prefer_receive})
protected void onPreferredModeClicked(View view){
        // The clicked view's id picks the mode. An unknown id leaves the stored mode as it was,
        // but the event, toast and a() below still run.
        switch(view.getId()){
        case R.id.prefer_send:
                PreferredMode.setPreferredMode(PreferredMode.SEND);
                break;
        case R.id.prefer_receive:
                PreferredMode.setPreferredMode(PreferredMode.RECEIVE);
                break;
        case R.id.prefer_last_used:
                PreferredMode.setPreferredMode(PreferredMode.LAST_USED);
                break;
        default:
                // do nothing
        }
        c.a().d(new PreferredModeChangedEvent());
        // changedModeLock is filled in by bind, so this handler depends on onCreateView having
        // already run.
        Toast.makeText(l(),changedModeLock,Toast.LENGTH_SHORT).show();
        a();
        }

@Override
public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Applied after the superclass has handled the change, so the window ends up sized to its
        // content again.
        this.applyWrapContentLayout();

        }

@Override
public void w(){
        super.w();
        // The same sizing is applied after super.w() finishes.
        this.applyWrapContentLayout();
        }

@OnClick(R.id.cancel_button)
protected void onCancelClick(){
        a();
        }

@Override
public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState){
        // remove built-in title bar
        this.b().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        final View view=inflater.inflate(R.layout.fragment_change_mode_lock_dialog,container,false);
        ButterKnife.bind(this,view);
        // This must come after bind, because it reads radioGroup.
        this.selectCurrentModeRadio();
        return view;
        }

private void applyWrapContentLayout(){
final Dialog dialog=this.b();
        // Both null checks let this run safely when no dialog or window exists yet.
        if(dialog!=null){
final Window window=dialog.getWindow();
        if(window!=null){
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        }
        }

private void selectCurrentModeRadio(){
final PreferredMode currentPrefMode=PreferredMode.getCurrent();
// The enum ordinal is used as a child index, so the group's children must be RadioButtons in the
// same order as the PreferredMode constants. For example, ordinal 1 checks the second child.
final RadioButton currentBtn=(RadioButton)this.radioGroup.getChildAt(currentPrefMode.ordinal());
        this.radioGroup.check(currentBtn.getId());
        }
        }
