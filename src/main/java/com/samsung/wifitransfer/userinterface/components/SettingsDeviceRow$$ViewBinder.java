/*
 * Connects a SettingsDeviceRow to its layout. bind stores the icon and name views, sends clicks on
 * the row container to onTrustedDeviceClick, and loads the delete-confirmation question from the
 * resources of the source's context. unbind resets only the two view fields.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class SettingsDeviceRow$$ViewBinder<T extends com.samsung.wifitransfer.userinterface.components.SettingsDeviceRow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_icon, "field 'deviceIcon'");
    target.deviceIcon = finder.castView(view, R.id.device_icon, "field 'deviceIcon'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
    // The click target is the row container, which is looked up but not kept in any field.
    view = finder.findRequiredView(source, R.id.device_row, "method 'onTrustedDeviceClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onTrustedDeviceClick(v);
      }
    });
    // The question text is read through the source's context, so it comes from that context's
    // resources. unbind does not clear it.
    Context context = finder.getContext(source);
    target.deleteTrustedDeviceQuestion = context.getResources().getString(R.string.delete_trusted_device_question);
  }

  @Override public void unbind(T target) {
    target.deviceIcon = null;
    target.deviceName = null;
  }
}
