/*
 * Fills SFolderPickerActivity's toolbar and currentFolderName fields from views found by id, and
 * sends clicks on back_to_parent to its onBackToParentClick; unbind clears the two fields again.
 */
package com.samsung.wifitransfer.userinterface.filepicker.userinterface;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class SFolderPickerActivity$$ViewBinder<T extends SFolderPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call carries a description naming the field or method, which
    // ButterKnife puts in the error it raises when the id has no view in the layout.
    view = finder.findRequiredView(source, R.id.folder_picker_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.folder_picker_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.current_folder_name, "field 'currentFolderName'");
    target.currentFolderName = finder.castView(view, R.id.current_folder_name, "field 'currentFolderName'");
    view = finder.findRequiredView(source, R.id.back_to_parent, "method 'onBackToParentClick'");
    // The DebouncingOnClickListener filters out rapid repeated clicks, so quick taps on
    // back_to_parent reach onBackToParentClick as one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onBackToParentClick(clickedView);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener on back_to_parent stays attached.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.currentFolderName = null;
  }
}
