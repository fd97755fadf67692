/*
 * Assigns ProgressGroup's progress bar, circle view and circle container from views found by id;
 * unbind sets all three back to null.
 */
package com.samsung.wifitransfer.userinterface.progressbar.component;

import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class ProgressGroup$$ViewBinder<T extends ProgressGroup> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so the inflated layout must contain progress_bar, progress_circle and
    // container_circle, or bind fails naming the field.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.progress_circle, "field 'circleView'");
    target.circleView = finder.castView(view, R.id.progress_circle, "field 'circleView'");
    view = finder.findRequiredView(source, R.id.container_circle, "field 'container'");
    target.container = finder.castView(view, R.id.container_circle, "field 'container'");
  }

  /**
   * Only the fields are cleared here; any animators ProgressGroup holds on these views are left as
   * they are.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.circleView = null;
    target.container = null;
  }
}
