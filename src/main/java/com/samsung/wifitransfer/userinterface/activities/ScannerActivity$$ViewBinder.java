/*
 * Binds the scanner screen's container, toolbar and loading panel from a source view into a
 * ScannerActivity target, and clears those three fields again on unbind.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class ScannerActivity$$ViewBinder<T extends ScannerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when an id is missing, so all three
    // views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.scanner_view_container, "field 'container'");
    target.container = finder.castView(view, R.id.scanner_view_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.loading_container, "field 'loadingContainer'");
    target.loadingContainer = finder.castView(view, R.id.loading_container, "field 'loadingContainer'");
  }

  /**
   * Nulls each bound field so the target no longer holds views once unbound; the fields must stay
   * non-private for this direct assignment.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.mToolbar = null;
    target.loadingContainer = null;
  }
}
