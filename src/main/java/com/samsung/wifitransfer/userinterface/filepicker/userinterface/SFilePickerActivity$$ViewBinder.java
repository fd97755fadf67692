/*
 * Binds SFilePickerActivity's toolbar, tab layout and view pager fields from their view IDs
 * through ButterKnife. bind looks up each view as required, passing a description naming its
 * field, then casts it into that field, and unbind nulls the same three fields.
 */
package com.samsung.wifitransfer.userinterface.filepicker.userinterface;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class SFilePickerActivity$$ViewBinder<T extends SFilePickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_activity_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.main_activity_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.file_picker_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.file_picker_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view_pager, "field 'navigationViewPager'");
    target.navigationViewPager = finder.castView(view, R.id.navigation_view_pager, "field 'navigationViewPager'");
  }

  /**
   * Clears exactly the fields set in bind, so the activity holds no view references once unbound.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tabLayout = null;
    target.navigationViewPager = null;
  }
}
