/*
 * A dialog for renaming this device. onCreateView inflates and binds the views. onViewCreated then
 * builds a DeviceNameValidator from two error messages, the save button and the current name,
 * fills the field with that name, attaches the validator's text watcher and moves the cursor to
 * the end. Save asks the validator whether the input is valid. If it is, the name is stored
 * through UTREngine, a DeviceNameChangedEvent is posted on the default EventBus, a toast is shown
 * and the dialog is dismissed. Otherwise the validator shows its error on the input layout.
 */
package com.samsung.wifitransfer.userinterface.components;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.util.DeviceNameValidator;
import com.samsung.wifitransfer.userinterface.event.DeviceNameChangedEvent;

public class EditDeviceNameDialogFragment extends DialogFragment{

    @Bind(R.id.device_name_text_input_layout)
    protected TextInputLayout deviceNameInputLayout;
    @Bind(R.id.device_name_field)
    protected EditText mDeviceNameEditText;
    @Bind(R.id.save_button)
    protected Button saveButton;
    /**
     * Set in onViewCreated. onSaveButtonClick dereferences it, so save cannot work before the view
     * has been created.
     */
    private DeviceNameValidator validator;

    public static EditDeviceNameDialogFragment newInstance(){
        return new EditDeviceNameDialogFragment();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final String errorAlreadyUsedInNetwork=getString(R.string.device_name_error_message);
        final String errorTooLong=getString(R.string.settings_device_name_error_max_length);
        final String oldDeviceName=UTREngine.getDeviceName();
        // The current name is read once here and once more for setText below.
        this.validator=new DeviceNameValidator(errorAlreadyUsedInNetwork,this.saveButton,errorTooLong,
                oldDeviceName);
        this.mDeviceNameEditText.setText(UTREngine.getDeviceName());
        // The watcher is added after setText, so prefilling the current name does not trigger it.
        // Only the user's edits do.
        this.mDeviceNameEditText.addTextChangedListener(this.validator.createTextWatcher(this.deviceNameInputLayout,
                this.mDeviceNameEditText));
        // Puts the cursor after the prefilled name. For a five-character name the cursor goes to
        // index 5.
        this.mDeviceNameEditText.setSelection(this.mDeviceNameEditText.getText().length());
        }

    @OnClick(R.id.cancel_button)
    protected void onCancelButtonClick(){
        this.dismiss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState){

        final View view=inflater.inflate(R.layout.fragment_edit_device_name_dialog,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @OnClick(R.id.save_button)
    protected void onSaveButtonClick(){
        // Both the validity check and the name to save come from the validator, not directly from
        // the EditText.
        if(this.validator.isValid()){
            final String newDeviceName=this.validator.getDeviceName();
            UTREngine.setDeviceName(newDeviceName);
            // The event carries the same string that was just passed to setDeviceName.
            EventBus.getDefault().post(new DeviceNameChangedEvent(newDeviceName));
            Toast.makeText(getContext(),R.string.saved_device_name,Toast.LENGTH_SHORT).show();
            this.dismiss();
        }else{
            // The dialog stays open on invalid input, so the user can correct the name.
            this.validator.showError(this.deviceNameInputLayout);
        }
    }
}
