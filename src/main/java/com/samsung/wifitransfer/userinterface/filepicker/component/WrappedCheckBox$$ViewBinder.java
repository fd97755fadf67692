/*
 * Connects a WrappedCheckBox to the views of its inflated layout. bind finds the required root and
 * checkbox views in source, stores them in the target's fields, and routes their clicks and long
 * clicks to the target's handler methods; unbind clears the two fields. The target's fields and
 * handlers must be visible from this package, which is why WrappedCheckBox declares them
 * protected.
 */
package com.samsung.wifitransfer.userinterface.filepicker.component;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class WrappedCheckBox$$ViewBinder<T extends WrappedCheckBox> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names every member that depends on this id, so if the layout lacks
    // the view, the resulting error points at all of them.
    view = finder.findRequiredView(source, R.id.root, "field 'root', method 'onRootClick', and method 'onRootLongClick'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
    // Clicks pass through a debouncing listener, so clicks repeated in quick succession are
    // filtered out before they reach onRootClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRootClick(p0);
        }
      });
    // The handler's boolean is returned unchanged, so onRootLongClick alone decides whether the
    // press is consumed.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.onRootLongClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox', method 'onCheckBoxClick', and method 'onCheckBoxLongClick'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCheckBoxClick(p0);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.onCheckBoxLongClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.checkBox = null;
  }
}
