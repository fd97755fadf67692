package com.samsung.wifitransfer.util;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Checks a new device name as it is typed, with the rule SelectDeviceNameActivity uses: not blank,
 * and its Base64 form at most 27 characters, because the hotspot's SSID is "UTR_" followed by it.
 * The save button is enabled only for a valid name that differs from the old one.
 */
public class DeviceNameValidator {

    /**
     * Base64 with padding always has a length that is a multiple of 4, so the real limit is 24
     * characters, i.e. 18 bytes. 18 ASCII bytes encode to 24 characters; 19 bytes encode to 28 and
     * are rejected. "UTR_" plus 24 characters is 28, within the 32-byte SSID limit.
     */
    private static final int MAX_ENCODED_LENGTH = 27;

    /**
     * Kept but never shown: nothing in this app can tell, from this screen, that another device in
     * the network already uses a name.
     */
    private final String mErrorAlreadyUsed;
    private final Button mSaveButton;
    private final String mErrorTooLong;
    private final String mOldName;
    private String mDeviceName;

    /**
     * The field starts with the old name, so the save button starts disabled.
     */
    public DeviceNameValidator(String pErrorAlreadyUsed, Button pSaveButton, String pErrorTooLong, String pOldName) {
        mErrorAlreadyUsed = pErrorAlreadyUsed;
        mSaveButton = pSaveButton;
        mErrorTooLong = pErrorTooLong;
        mOldName = pOldName;
        mDeviceName = pOldName;
        // Stays disabled until an edit gives a valid name that differs from the old one.
        mSaveButton.setEnabled(false);
    }

    public TextWatcher createTextWatcher(final TextInputLayout pInputLayout, EditText pEditText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mDeviceName = s.toString();
                // An exact comparison: "Bob " differs from "Bob", so it enables save.
                mSaveButton.setEnabled(isValid() && !mDeviceName.equals(mOldName));
                showError(pInputLayout);
            }
        };
    }

    public boolean isValid() {
        // The check is on UTF-8 bytes. Each two-byte letter counts double, so nine of them already
        // reach the 18-byte limit.
        return mDeviceName != null && !mDeviceName.trim().isEmpty() && !isTooLong(mDeviceName);
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Shows the too-long message, or clears the error. A blank name has no message of its own;
     * the disabled save button is its only sign, as on the first-run screen.
     */
    public void showError(TextInputLayout pInputLayout) {
        // mDeviceName can be null only if the old name was null and nothing has been typed yet.
        pInputLayout.setError(mDeviceName != null && isTooLong(mDeviceName) ? mErrorTooLong : null);
    }

    private static boolean isTooLong(String pName) {
        String base64 = Base64.encodeToString(pName.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        return base64.length() > MAX_ENCODED_LENGTH;
    }
}
