package com.samsung.wifitransfer.userinterface.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.a.c;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.events.TransferEvents;
import com.samsung.wifitransfer.utils.Logger;

/**
 * Settings screen - trusted devices item.
 */
public class SettingsDeviceRow extends LinearLayout {

    private static final String TAG = SettingsDeviceRow.class.getSimpleName();

    private c dialog;

    private String deviceId;


    @BindString(value = R.string.delete_trusted_device_question)
    protected String deleteTrustedDeviceQuestion;

    @Bind(R.id.device_name)
    protected TextView deviceName;

    @Bind(R.id.device_icon)
    protected ImageView deviceIcon;

    /**
     * Settings device row.
     *
     * @param context Context
     */
    public SettingsDeviceRow(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflate associated layout and bind views
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.settings_device_row_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Bind device visible name, device icon and device id.
     *
     * @param deviceName The visible name of the trusted device,
     * @param deviceIcon The trusted device's icon
     * @param deviceId   id of the trusted device
     */
    public void bindDevice(String deviceName, Drawable deviceIcon, String deviceId) {
        this.deviceName.setText(deviceName);
        this.deviceIcon.setImageDrawable(deviceIcon);
        // The id is kept for the delete event, which is posted only after the user confirms.
        this.deviceId = deviceId;
    }

    /**
     * @return the device icon view of the trusted device.
     */
    public ImageView getDeviceIcon() {
        return deviceIcon;
    }

    /**
     * @return the device name view of the trusted device.
     */
    public TextView getDeviceName() {
        return deviceName;
    }

    private DialogInterface.OnClickListener createDeleteListener(final View view) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The device id is read when OK is pressed, so a row rebound meanwhile reports
                    // its current id.
                    a.a.a.c.a().d(new TransferEvents.CallDeleteTrustedDevice(SettingsDeviceRow.this.deviceId));
                } catch (Exception e) {
                    Logger.error(TAG, e, "Error trying post CallDeleteTrustedDevice event.");
                }
            }
        };
    }

    @OnClick(R.id.device_row)
    public void onTrustedDeviceClick(View view) {
        c.a_2 builder;
        builder = new c.a_2(getContext());
        // The dialog is made non-cancelable, so it closes only through OK or Cancel.
        builder.a(R.string.delete_trusted_device)
                .a(R.string.ok, createDeleteListener(view))
                .b(R.string.cancel, null)
                .a(false);
        // A fresh dialog is built on every tap, and its message is set before it is shown.
        dialog = builder.b();
        dialog.a(deleteTrustedDeviceQuestion);
        // This check applies only to the dialog just built, which has not yet been shown.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
