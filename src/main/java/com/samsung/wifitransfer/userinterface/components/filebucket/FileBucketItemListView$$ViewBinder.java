/*
 * Binds the recycler view of a FileBucketItemListView from its inflated layout and clears that
 * field on unbind.
 */
package com.samsung.wifitransfer.userinterface.components.filebucket;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class FileBucketItemListView$$ViewBinder<T extends com.samsung.wifitransfer.userinterface.components.filebucket.FileBucketItemListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes bind fail with the quoted description instead of leaving recyclerView
    // null.
    view = finder.findRequiredView(source, R.id.file_bucket_item_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.file_bucket_item_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
