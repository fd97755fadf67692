package com.samsung.wifitransfer.userinterface.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;

import java.nio.charset.Charset;

public class SelectDeviceNameActivity extends AppCompatActivity {

    private Button mContinueButton;
    private EditText mDeviceNameEditText;
    private String mDeviceNameBeforeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_name);

        mContinueButton = (Button) findViewById(R.id.continue_button);

        setupDeviceNameEditText();

        // The name is re-checked on every layout pass, and on every edit by the watcher below.
        final View activitySelectDeviceNameView = findViewById(R.id.activity_select_device_name);
        activitySelectDeviceNameView.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setDeviceName(mDeviceNameEditText.getText().toString());
                }
            });
    }

    /**
     * Set listeners to device name EditText field.
     */
    private void setupDeviceNameEditText() {
        mDeviceNameEditText = (EditText) findViewById(R.id.device_name_field);
        // The field starts with the device model name; the cursor is put at its end.
        mDeviceNameEditText.setText(Build.MODEL);
        mDeviceNameEditText.setSelection(mDeviceNameEditText.getText().length());

        mDeviceNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done and search actions and a hardware enter key all confirm the name. The event
                // is null for soft keyboard actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                         event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    setDeviceName(textView.getText().toString());
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        mDeviceNameEditText.addTextChangedListener(deviceNameWatcher);
    }

    /**
     * Set the device name and enable the continue button if the name is not empty.
     * @param deviceName name of the device.
     */
    private void setDeviceName(String deviceName) {
        // An empty name is never stored in the engine; it only disables the continue button.
        if (deviceName.length() > 0) {
            UTREngine.setDeviceName(deviceName);
            mContinueButton.setEnabled(true);
        } else {
            mContinueButton.setEnabled(false);
        }
    }

    /**
     * Handles "Continue" button click.
     * @param view the clicked view
     */
    public void onContinueClick(View view) {
        Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        startActivity(tutorialIntent);
        // Finished so that back from the tutorial does not return to this screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends the app to the home screen instead of going back to an earlier screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private final TextWatcher deviceNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text is saved before every edit so an edit that makes the name too long can be
            // undone.
            mDeviceNameBeforeEdit = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Revert the edit if the Base64-encoded name gets longer than 27 characters
            String base64 = Base64.encodeToString(s.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
            // Base64 with padding always yields multiples of 4 characters, so the limit allows at
            // most 24 characters, which is 18 UTF-8 bytes. Example: 18 ASCII letters give 24
            // characters and are kept; 19 give 28 and are undone. Characters that use 2 or 3 UTF-8
            // bytes use up the limit faster.
            // Only an edit that adds bytes is undone, so a model name already too long can still
            // be shortened.
            if (base64.length() > 27 && s.toString().getBytes(Charset.forName("UTF-8")).length
                    > mDeviceNameBeforeEdit.getBytes(Charset.forName("UTF-8")).length) {
                // setText fires this watcher again, but the old text has fewer bytes, so it does
                // not revert again.
                mDeviceNameEditText.setText(mDeviceNameBeforeEdit);
                mDeviceNameEditText.setSelection(mDeviceNameEditText.getText().length());
            }
            // An edit of the full-width field makes no layout pass, so the name is checked here too.
            setDeviceName(mDeviceNameEditText.getText().toString());
        }
    };

    /**
     * Hide on-screen keyboard while in Select Device Name activity.
     */
    private void hideKeyboard() {
        View v = this.getCurrentFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (v != null)
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
