/*
 * Connects an EditDeviceNameDialogFragment to its inflated layout. bind fills in the name field,
 * its TextInputLayout and the save button, and routes save and cancel clicks through debouncing
 * listeners to the fragment. unbind sets the three view fields back to null. A missing id or a
 * view of the wrong type throws during bind.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.wifitransfer.R;

public class EditDeviceNameDialogFragment$$ViewBinder<T extends EditDeviceNameDialogFragment> implements ButterKnife.ViewBinder<T>{
@Override
                public void bind(ButterKnife.Finder finder,final T target,Object source){
                target.mDeviceNameEditText=finder.castView(finder.findRequiredView(source,R.id.device_name_field,"field 'mDeviceNameEditText'"),R.id.device_name_field,"field 'mDeviceNameEditText'");
                target.deviceNameInputLayout=finder.castView(finder.findRequiredView(source,R.id.device_name_text_input_layout,"field 'deviceNameInputLayout'"),R.id.device_name_text_input_layout,"field 'deviceNameInputLayout'");
                // A single lookup supplies both the field and the click listener, which is why the
                // description names both uses.
                View saveView=finder.findRequiredView(source,R.id.save_button,"field 'saveButton' and method 'onSaveButtonClick'");
                target.saveButton=finder.castView(saveView,R.id.save_button,"field 'saveButton'");
                saveView.setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        // The listener forwards to the fragment with no argument.
                        // DebouncingOnClickListener ignores rapid repeat taps.
                        target.onSaveButtonClick();
                        }
                });
                ((View)finder.findRequiredView(source,R.id.cancel_button,"method 'onCancelButtonClick'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        target.onCancelButtonClick();
                        }
                });
                }

@Override
public void unbind(T target){
        target.mDeviceNameEditText=null;
        target.deviceNameInputLayout=null;
        // Only view fields are cleared. The fragment's validator is not touched here.
        target.saveButton=null;
        }
        }
