/*
 * Shows one soft access point in a list of connection targets. setData stores the SoftApInfo and
 * fills the icon, the name and the progress spinner from it. A tap on the row hands that stored
 * info to the click listener and shows the spinner at once. The constructor inflates the layout
 * into the row and binds its views, so the view fields are usable only after construction. setData
 * must be called before the row is tapped, because onRowClick passes the stored device.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.model.SoftApInfo;
import com.samsung.wifitransfer.utils.DeviceIconHelper;
import com.samsung.wifitransfer.utils.ItemClickListener;

/**
 * SoftAp list row.
 */
public class SenderSoftAPListRow extends RelativeLayout {

    @Bind(value = R.id.device_name)
    protected TextView deviceName;

    @Bind(value = R.id.device_image)
    protected ImageView deviceImage;

    @Bind(value = R.id.loading)
    protected ProgressBar connectionProgress;

    /**
     * Holds the latest info passed to setData and stays null until then.
     */
    private SoftApInfo device;
    private ItemClickListener<SoftApInfo> clickListener;

    /**
     * Class constructor
     *
     * @param context       Context
     * @param clickListener Item click listener
     */
    public SenderSoftAPListRow(Context context, ItemClickListener<SoftApInfo> clickListener) {
        super(context);
        this.clickListener = clickListener;
        initView();
    }

    /**
     * Inflate associated layout and bind views
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.soft_ap_list_row_layout, this);
        // Must follow the inflate call, because binding looks up views among this row's children.
        ButterKnife.bind(this);
    }

    private void updateConnectionState(SoftApInfo softApInfo) {
        // The spinner follows the model's connecting flag each time data is set. A reused row
        // therefore hides a spinner left over from an earlier tap once its info says it is not
        // connecting.
        if (softApInfo.isConnecting()) {
            connectionProgress.setVisibility(View.VISIBLE);
        } else {
            connectionProgress.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.softap_row)
    public void onRowClick(View view) {
        clickListener.onItemClick(device);
        // Shown at once as feedback after the tap. It stays visible until a later setData call
        // reports the info as not connecting.
        connectionProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Update SoftAp info
     *
     * @param device SoftApInfo data
     */
    public void setData(SoftApInfo device) {
        this.device = device;
        DeviceIconHelper icon = device.getDeviceIcon();
        deviceImage.setImageDrawable(DeviceIconHelper.getDrawable(getContext(), icon));
        deviceName.setText(device.getName());
        updateConnectionState(device);
    }
}
