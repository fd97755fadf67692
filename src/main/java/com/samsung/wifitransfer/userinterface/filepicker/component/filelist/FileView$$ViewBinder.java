/*
 * Connects a FileView to its inflated row layout. bind resolves the image, name, selection box and
 * empty view into the target's fields and attaches click and long-click handlers to the
 * root_fragment_path view, which has no field of its own. unbind clears the four fields.
 */
package com.samsung.wifitransfer.userinterface.filepicker.component.filelist;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class FileView$$ViewBinder<T extends FileView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_view_image, "field 'image'");
    target.image = finder.castView(view, R.id.file_view_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
    target.fileName = finder.castView(view, R.id.file_name, "field 'fileName'");
    // The cast requires the view with this id to be a WrappedCheckBox, matching the field's type.
    view = finder.findRequiredView(source, R.id.select_checkbox, "field 'chkSelect'");
    target.chkSelect = finder.castView(view, R.id.select_checkbox, "field 'chkSelect'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // emptyView is declared as a plain View, so it is stored without a cast.
    target.emptyView = view;
    // The row view is looked up only to attach listeners; a layout that lacks it still fails here
    // even though no field holds it.
    view = finder.findRequiredView(source, R.id.root_fragment_path, "method 'onRowClick' and method 'onRootLongClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRowClick(p0);
        }
      });
    // The row's long click returns whatever onRootLongClick returns, which decides whether the
    // press is consumed.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.onRootLongClick(p0);
        }
      });
  }

  /**
   * Only the four fields are cleared; the listeners on the row view remain.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.fileName = null;
    target.chkSelect = null;
    target.emptyView = null;
  }
}
