/*
 * Binds a FileBucketItemRow to its layout. The thumbnail, name, size and blank spacer views go
 * into the row's fields, and clicks on the delete icon go to onDeleteClick. unbind clears all four
 * view fields but leaves the delete listener in place.
 */
package com.samsung.wifitransfer.userinterface.components.filebucket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class FileBucketItemRow$$ViewBinder<T extends com.samsung.wifitransfer.userinterface.components.filebucket.FileBucketItemRow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_bucket_item_thumb, "field 'imageThumb'");
    target.imageThumb = finder.castView(view, R.id.file_bucket_item_thumb, "field 'imageThumb'");
    view = finder.findRequiredView(source, R.id.file_bucket_item_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.file_bucket_item_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.file_bucket_item_size, "field 'txtSize'");
    target.txtSize = finder.castView(view, R.id.file_bucket_item_size, "field 'txtSize'");
    view = finder.findRequiredView(source, R.id.blank_space, "field 'blankSpace'");
    // No cast is needed because the spacer field is typed as a plain View.
    target.blankSpace = view;
    // The click handler is on the delete icon, not on the whole row.
    view = finder.findRequiredView(source, R.id.file_bucket_item_delete, "method 'onDeleteClick'");
    // Debouncing drops a second quick tap, so one gesture reports one delete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageThumb = null;
    target.txtName = null;
    target.txtSize = null;
    target.blankSpace = null;
  }
}
