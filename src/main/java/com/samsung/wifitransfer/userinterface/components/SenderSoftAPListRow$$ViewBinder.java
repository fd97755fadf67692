/*
 * Connects a SenderSoftAPListRow to the views of its inflated layout. bind looks up the name,
 * image and progress views by id and stores them in the row's fields, then sends clicks on the row
 * container to onRowClick. bind must run before the row uses those fields, and unbind clears them
 * so the row holds no view references afterwards.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class SenderSoftAPListRow$$ViewBinder<T extends com.samsung.wifitransfer.userinterface.components.SenderSoftAPListRow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from source, so
    // a layout missing any of these views stops binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.device_image, "field 'deviceImage'");
    target.deviceImage = finder.castView(view, R.id.device_image, "field 'deviceImage'");
    view = finder.findRequiredView(source, R.id.loading, "field 'connectionProgress'");
    target.connectionProgress = finder.castView(view, R.id.loading, "field 'connectionProgress'");
    view = finder.findRequiredView(source, R.id.softap_row, "method 'onRowClick'");
    // The debouncing listener drops a click that arrives in quick succession after another, so one
    // double tap does not call onRowClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRowClick(v);
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listener stays attached to the row container.
   */
  @Override public void unbind(T target) {
    target.deviceName = null;
    target.deviceImage = null;
    target.connectionProgress = null;
  }
}
