/*
 * Connects PinActivity's view fields to the views of its layout for ButterKnife. bind looks up
 * each of the eight ids, casts the view to the field's type and stores it, and unbind sets the
 * same eight fields back to null. The quoted field names are used only in error messages. The ids
 * and field names here must match the @Bind declarations in PinActivity.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class PinActivity$$ViewBinder<T extends PinActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, so a layout missing any of these
   * views fails at bind time rather than leaving a null field. castView likewise fails on a view
   * of the wrong type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'mPeerName'");
    target.mPeerName = finder.castView(view, R.id.device_name, "field 'mPeerName'");
    view = finder.findRequiredView(source, R.id.device_image, "field 'mDeviceIcon'");
    target.mDeviceIcon = finder.castView(view, R.id.device_image, "field 'mDeviceIcon'");
    view = finder.findRequiredView(source, R.id.send_files_to, "field 'mSendFilesTo'");
    target.mSendFilesTo = finder.castView(view, R.id.send_files_to, "field 'mSendFilesTo'");
    view = finder.findRequiredView(source, R.id.passcode_edit_text, "field 'mPasswordEdiText'");
    target.mPasswordEdiText = finder.castView(view, R.id.passcode_edit_text, "field 'mPasswordEdiText'");
    view = finder.findRequiredView(source, R.id.loading_circle, "field 'mLoadingBar'");
    target.mLoadingBar = finder.castView(view, R.id.loading_circle, "field 'mLoadingBar'");
    view = finder.findRequiredView(source, R.id.hint_password_text_view, "field 'mPasswordHint'");
    target.mPasswordHint = finder.castView(view, R.id.hint_password_text_view, "field 'mPasswordHint'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds references to these views.
   */
  @Override
  public void unbind(final T target) {
    target.mToolbar = null;
    target.mHeader = null;
    target.mPeerName = null;
    target.mDeviceIcon = null;
    target.mSendFilesTo = null;
    target.mPasswordEdiText = null;
    target.mLoadingBar = null;
    target.mPasswordHint = null;
  }
}
