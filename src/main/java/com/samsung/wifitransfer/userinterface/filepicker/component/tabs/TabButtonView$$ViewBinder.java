/*
 * Binds TabButtonView's label: bind finds tab_button_text in source and stores it in
 * tabButtonText, failing if the layout lacks it, and unbind sets the field back to null.
 */
package com.samsung.wifitransfer.userinterface.filepicker.component.tabs;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class TabButtonView$$ViewBinder<T extends TabButtonView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_button_text, "field 'tabButtonText'");
    target.tabButtonText = finder.castView(view, R.id.tab_button_text, "field 'tabButtonText'");
  }

  @Override public void unbind(T target) {
    target.tabButtonText = null;
  }
}
