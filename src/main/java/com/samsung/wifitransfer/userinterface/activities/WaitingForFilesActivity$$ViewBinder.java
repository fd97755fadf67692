/*
 * Fills the waiting screen's four view fields from an inflated source on bind and nulls every one
 * of them on unbind, so the activity keeps no view references after unbinding.
 */
package com.samsung.wifitransfer.userinterface.activities;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class WaitingForFilesActivity$$ViewBinder<T extends WaitingForFilesActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
		// Each view is fetched with findRequiredView and then cast to the field's type by
		// castView; a missing id or wrong view type stops binding with an error naming the field.
		target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
		target.txtHeader = finder.castView(finder.findRequiredView(source, R.id.header, "field 'txtHeader'"), R.id.header, "field 'txtHeader'");
		target.txtSenderDeviceName = finder.castView(finder.findRequiredView(source, R.id.device_name, "field 'txtSenderDeviceName'"), R.id.device_name, "field 'txtSenderDeviceName'");
		target.imageDeviceIcon = finder.castView(finder.findRequiredView(source, R.id.device_image, "field 'imageDeviceIcon'"), R.id.device_image, "field 'imageDeviceIcon'");
	}

	@Override
	public void unbind(final T target) {
		target.toolbar = null;
		target.txtHeader = null;
		target.txtSenderDeviceName = null;
		target.imageDeviceIcon = null;
	}
}
