package com.samsung.wifitransfer.userinterface.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.userinterface.components.EditDeviceNameDialogFragment;
import com.samsung.wifitransfer.userinterface.event.DeviceNameChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Settings screen, opened from the initial screen's menu. Its one setting is the device name,
 * which the hotspot's SSID carries; it is changed in EditDeviceNameDialogFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String EDIT_DEVICE_NAME_DIALOG_TAG = "editDeviceNameDialog";

    // Device name field
    private TextView mDeviceNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();

        // Found once here because onResume writes to it on every resume.
        mDeviceNameTextView = (TextView) findViewById(R.id.settings_device_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, not only at creation: events posted while paused are not
        // delivered, and this covers them.
        mDeviceNameTextView.setText(UTREngine.getDeviceName());
        // Registered only between onResume and onPause, matching the unregister in onPause.
        // Registering twice would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Setup all properties of the toolbar
     */
    private void setupToolbar() {
        Toolbar settingsToolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(settingsToolbar);
        // getSupportActionBar is not null once setSupportActionBar has been given the toolbar.
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to the initial screen, which refreshes the name on resume.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles a click on the device name row (android:onClick in the layout).
     * @param view the clicked view
     */
    public void onClickEditDeviceName(View view) {
        EditDeviceNameDialogFragment.newInstance()
                .show(getSupportFragmentManager(), EDIT_DEVICE_NAME_DIALOG_TAG);
    }

    /*
     * The dialog stored a new device name.
     *
     * EventType : DeviceNameChangedEvent
     */
    public void onEvent(final DeviceNameChangedEvent pEvent) {
        // EventBus delivers on the posting thread, so the view is updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pEvent is final so the Runnable can capture it. If the event already arrives on
                // the UI thread, runOnUiThread runs this at once.
                mDeviceNameTextView.setText(pEvent.getDeviceName());
            }
        });
    }
}
