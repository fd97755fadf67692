/*
 * Assigns TutorialDeviceNameFragment's name field and its surrounding input layout from views
 * found by id in the given source. unbind sets both fields back to null.
 */
package com.samsung.wifitransfer.userinterface.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class TutorialDeviceNameFragment$$ViewBinder<T extends TutorialDeviceNameFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required, so a layout missing either id fails during bind, with the quoted
    // field name in the error.
    view = finder.findRequiredView(source, R.id.device_name_field, "field 'mDeviceNameEditText'");
    target.mDeviceNameEditText = finder.castView(view, R.id.device_name_field, "field 'mDeviceNameEditText'");
    view = finder.findRequiredView(source, R.id.device_name_text_input_layout, "field 'deviceNameInputLayout'");
    target.deviceNameInputLayout = finder.castView(view, R.id.device_name_text_input_layout, "field 'deviceNameInputLayout'");
  }

  /**
   * After this, the fields are null until bind runs again, so no fragment method that touches them
   * can run in between.
   */
  @Override public void unbind(T target) {
    target.mDeviceNameEditText = null;
    target.deviceNameInputLayout = null;
  }
}
