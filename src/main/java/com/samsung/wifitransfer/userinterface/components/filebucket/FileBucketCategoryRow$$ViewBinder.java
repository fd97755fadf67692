/*
 * Binds the single category label of a FileBucketCategoryRow. bind fails with the quoted field
 * description if the layout lacks that view, and unbind clears the field.
 */
package com.samsung.wifitransfer.userinterface.components.filebucket;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class FileBucketCategoryRow$$ViewBinder<T extends com.samsung.wifitransfer.userinterface.components.filebucket.FileBucketCategoryRow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_bucket_category, "field 'txtCategory'");
    target.txtCategory = finder.castView(view, R.id.file_bucket_category, "field 'txtCategory'");
  }

  @Override public void unbind(T target) {
    target.txtCategory = null;
  }
}
