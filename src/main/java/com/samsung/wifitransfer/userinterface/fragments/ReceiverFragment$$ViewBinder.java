/*
 * Connects a ReceiverFragment to the views of its inflated layout, and disconnects it again. bind
 * looks up each required id through the supplied finder, casts the view to the field's declared
 * type and stores it on the target; three of the views also get click listeners that call the
 * fragment's handler methods. unbind sets the same view fields back to null so the fragment stops
 * holding views from a released layout; it leaves the click listeners on the views.
 */
package com.samsung.wifitransfer.userinterface.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

/**
 * Being generic in T, the binder also accepts subclasses of ReceiverFragment, since it only
 * touches fields and methods declared there.
 */
public class ReceiverFragment$$ViewBinder<T extends ReceiverFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text passed with each lookup names the field or method the view is for, and Butter
        // Knife puts it in the failure message when a required id is missing from the layout.
        view = finder.findRequiredView(source, R.id.loadingPanel, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.loadingPanel, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.header, "field \'mHeaderDevice\'");
        target.mHeaderDevice = finder.castView(view, R.id.header, "field \'mHeaderDevice\'");
        view = finder.findRequiredView(source, R.id.device_name, "field \'mDeviceName\'");
        target.mDeviceName = finder.castView(view, R.id.device_name, "field \'mDeviceName\'");
        view = finder.findRequiredView(source, R.id.device_image, "field \'mDeviceIcon\'");
        target.mDeviceIcon = finder.castView(view, R.id.device_image, "field \'mDeviceIcon\'");
        // A single lookup serves both the field and the click handler, so its description names
        // both.
        view = finder.findRequiredView(source, R.id.change_passcode_link,
            "field 'txtChangeCodeLink' and method 'onChangePasseCodeLinkClick'");
        target.txtChangeCodeLink = finder.castView(view, R.id.change_passcode_link, "field 'txtChangeCodeLink'");
        // The debouncing listener drops a rapid repeat tap, so one tap on the link toggles the
        // mode only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangePasseCodeLinkClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.pin_code, "field \'mPinInfoText\'");
        target.mPinInfoText = finder.castView(view, R.id.pin_code, "field \'mPinInfoText\'");
        // These four targets are plain View fields, so the found view is stored without a cast.
        target.mPinCodeLayout =
            finder.findRequiredView(source, R.id.pincode_content_layout, "field 'mPinCodeLayout'");
        target.mQRCodeLayout =
            finder.findRequiredView(source, R.id.qrcode_content_layout, "field 'mQRCodeLayout'");
        target.mPinCodeContent =
            finder.findRequiredView(source, R.id.pin_code_content, "field 'mPinCodeContent'");
        target.mQRCodeContent =
            finder.findRequiredView(source, R.id.qr_code_content, "field 'mQRCodeContent'");
        view = finder.findRequiredView(source, R.id.qr_code_img_view, "field \'imageViewQrCode\'");
        target.imageViewQrCode = finder.castView(view, R.id.qr_code_img_view, "field \'imageViewQrCode\'");
        view = finder.findRequiredView(source, R.id.retry_button,
            "field \'btnRetryQRCode\' and method \'retryGenerateQRCode\'");
        target.btnRetryQRCode = finder.castView(view, R.id.retry_button, "field \'btnRetryQRCode\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The retry handler takes no view argument, so the clicked view is dropped here.
                target.retryGenerateQRCode();
            }
        });
        view = finder.findRequiredView(source, R.id.image_qrcode_text, "field \'mMiniQRCode\'");
        target.mMiniQRCode = finder.castView(view, R.id.image_qrcode_text, "field \'mMiniQRCode\'");
        view = finder.findRequiredView(source, R.id.softap_error_message, "field 'softApErrorText'");
        target.softApErrorText = finder.castView(view, R.id.softap_error_message, "field 'softApErrorText'");
        // This view is looked up only to attach its click listener; no field keeps it, so unbind
        // has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.pin_code_img_view, "method 'onPinCodeClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPinCodeClick(v);
            }
        });
    }

    @Override
    public void unbind(final T target) {
        // Nulls each field that bind assigned; only the listeners stay on their views.
        target.progressBar = null;
        target.mHeaderDevice = null;
        target.mDeviceName = null;
        target.mDeviceIcon = null;
        target.txtChangeCodeLink = null;
        target.mPinInfoText = null;
        target.mPinCodeLayout = null;
        target.mQRCodeLayout = null;
        target.mPinCodeContent = null;
        target.mQRCodeContent = null;
        target.imageViewQrCode = null;
        target.btnRetryQRCode = null;
        target.mMiniQRCode = null;
        target.softApErrorText = null;
    }
}
