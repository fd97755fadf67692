/*
 * Connects a SmartSwitchDialogFragment to the view it inflates. bind stores the never-show
 * checkbox and makes the accept button call onAcceptClicked, and unbind clears the checkbox field.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class SmartSwitchDialogFragment$$ViewBinder<T extends com.samsung.wifitransfer.userinterface.components.SmartSwitchDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.never_show_this_again_checkbox, "field 'neverShowAgainCheckBox'");
    target.neverShowAgainCheckBox = finder.castView(view, R.id.never_show_this_again_checkbox, "field 'neverShowAgainCheckBox'");
    // The accept button is required but not stored; only its click listener keeps a reference to
    // the target, and debouncing drops a quick repeated tap.
    view = finder.findRequiredView(source, R.id.accept_button, "method 'onAcceptClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAcceptClicked(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.neverShowAgainCheckBox = null;
  }
}
