/*
 * Shows an editable device name during the tutorial and checks it with a DeviceNameValidator as
 * the user types. When the view is set up, the name comes from the TutorialActivity's initial
 * name, unless a configuration change saved the typed text. w() then replaces it with
 * DeviceDefaults' saved name, or with the saved text after a change. x() writes the validator's
 * valid name back. onConfigurationChanged sets configChanged, and w() clears it again.
 */
package com.samsung.wifitransfer.userinterface.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.b.l;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;
import com.samsung.wifitransfer.validation.DeviceNameValidator;
import com.samsung.wifitransfer.userinterface.activities.TutorialActivity;

/**
 * Fragment which displays the device name screen during tutorial.
 */
public class TutorialDeviceNameFragment extends l {

    @Bind(R.id.device_name_field)
    protected EditText mDeviceNameEditText;

    @Bind(R.id.device_name_text_input_layout)
    protected TextInputLayout deviceNameInputLayout;

    /**
     * Holds the typed text saved by onConfigurationChanged, or the activity's initial name; it is
     * also the starting name given to the validator.
     */
    private String savedDeviceName;
    private boolean configChanged;

    private DeviceNameValidator nameValidator;

    /**
     * The result of m() must be a TutorialActivity or null, or the cast throws. After a
     * configuration change the saved text is kept instead of the initial name.
     */
    private void loadDeviceName() {
        TutorialActivity tutorialActivity = (TutorialActivity) m();
        if (!configChanged && tutorialActivity != null) {
            savedDeviceName = tutorialActivity.getInitialDeviceName();
        }
        mDeviceNameEditText.setText(savedDeviceName);
    }

    @Override
    public View a(final LayoutInflater inflater,
                  final ViewGroup container,
                  final Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_tutorial_device_name, container,
                false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Get device name
     *
     * @return device name
     */
    public String getDeviceName() {
        return mDeviceNameEditText.getText().toString();
    }

    /**
     * loadDeviceName runs first because the validator is built with savedDeviceName. The last step
     * puts the cursor after the last character.
     */
    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        loadDeviceName();
        nameValidator = new DeviceNameValidator(a(R.string.device_name_error_message),
                a(R.string.settings_device_name_error_max_length), savedDeviceName);
        mDeviceNameEditText.addTextChangedListener(nameValidator.createTextWatcher(deviceNameInputLayout,
                mDeviceNameEditText));
        mDeviceNameEditText.setOnEditorActionListener(nameValidator.createEditorActionListener(m(),
                deviceNameInputLayout));

        mDeviceNameEditText.setSelection(mDeviceNameEditText.getText().length());
    }

    /**
     * Only valid after a(View, Bundle) has created nameValidator.
     */
    public void clearDeviceNameError() {
        nameValidator.clearError(deviceNameInputLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        configChanged = true;
        savedDeviceName = mDeviceNameEditText.getText().toString();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Example: with no configuration change and a saved default name of "Tab", the field shows
     * "Tab" with the cursor after its 3 characters. An empty or null name leaves the current text
     * as it is. Clearing configChanged at the end means only the first run after a change keeps
     * the typed text.
     */
    @Override
    public void w() {
        super.w();
        String nameToSet = savedDeviceName;
        if (!configChanged) {
            nameToSet = DeviceDefaults.getSavedDeviceName();
        }
        if (!TextUtils.isEmpty(nameToSet)) {
            mDeviceNameEditText.setText(nameToSet);
            mDeviceNameEditText.setSelection(mDeviceNameEditText.getText().length());
        }
        configChanged = false;
    }

    @Override
    public void x() {
        super.x();
        if (nameValidator.getValidName() != null) {
            mDeviceNameEditText.setText(nameValidator.getValidName());
            mDeviceNameEditText.setSelection(mDeviceNameEditText.getText().length());
        }
    }
}
