/*
 * Connects a FilePickerFragment's annotated view fields to the views found in the given source,
 * and clears them again. bind looks up each required view by resource id, casts it to the field's
 * type and stores it on the target. The folder-name and selected-count views also get click
 * listeners, and both call onHeaderFolderNameClick. unbind nulls the same five fields so the
 * target stops holding the views.
 */
package com.samsung.wifitransfer.userinterface.filepicker.userinterface;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.userinterface.filepicker.component.WrappedCheckBox;

public class FilePickerFragment$$ViewBinder<T extends FilePickerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, and for clickable views also the handler method, so
    // a missing or wrongly typed view can be reported against the binding it belongs to.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.<LinearLayout>castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.select_all_checkbox, "field 'selectAllCheckbox'");
    target.selectAllCheckbox = finder.<WrappedCheckBox>castView(view, R.id.select_all_checkbox, "field 'selectAllCheckbox'");
    view = finder.findRequiredView(source, R.id.current_folder_name, "field 'currentFolderName' and method 'onHeaderFolderNameClick'");
    target.currentFolderName = finder.<TextView>castView(view, R.id.current_folder_name, "field 'currentFolderName'");
    // The debouncing listener filters rapid repeated clicks, so a burst of taps on the label
    // reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v) {
        target.onHeaderFolderNameClick(v);
      }
    });
    // The selected-count label shares the folder-name handler, so tapping either header label
    // toggles select-all.
    view = finder.findRequiredView(source, R.id.selected_count, "field 'selectedFilesAmountText' and method 'onHeaderFolderNameClick'");
    target.selectedFilesAmountText = finder.<TextView>castView(view, R.id.selected_count, "field 'selectedFilesAmountText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v) {
        target.onHeaderFolderNameClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view_files, "field 'recyclerView'");
    target.recyclerView = finder.<DragSelectRecyclerView>castView(view, R.id.recycler_view_files, "field 'recyclerView'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.selectAllCheckbox = null;
    target.currentFolderName = null;
    target.selectedFilesAmountText = null;
    target.recyclerView = null;
  }
}
