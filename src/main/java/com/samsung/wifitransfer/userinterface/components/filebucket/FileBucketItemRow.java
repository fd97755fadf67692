package com.samsung.wifitransfer.userinterface.components.filebucket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.utils.FileSizeFormatter;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileItem;
import com.samsung.wifitransfer.userinterface.filepicker.ThumbnailLoader;

/**
 * Class representing UI component of the file bucket item.
 */
public class FileBucketItemRow extends RelativeLayout {

    private FileItem item;

    /**
     * This is the owning adapter; deletions are passed back to it.
     */
    private FileBucketAdapter listener;

    @Bind(value = R.id.file_bucket_item_thumb)
    protected ImageView imageThumb;

    @Bind(value = R.id.file_bucket_item_name)
    protected TextView txtName;

    @Bind(value = R.id.file_bucket_item_size)
    protected TextView txtSize;

    @Bind(value = R.id.blank_space)
    protected View blankSpace;

    /**
     * FileBucketItemRow Constructor.
     *
     * @param context  Context
     * @param listener FileBucketAdapter which serves as listener.
     */
    public FileBucketItemRow(Context context, FileBucketAdapter listener) {
        super(context);
        this.listener = listener;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.file_bucket_item_row_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * The spacer shows only under the last row of a category; recycled rows hide it again.
     */
    private void setEmptyViewIfLastRow(boolean lastRowInCategory) {
        if (lastRowInCategory) {
            blankSpace.setVisibility(VISIBLE);
        } else {
            blankSpace.setVisibility(GONE);
        }
    }

    private void setFormattedSize(FileItem item) {
        String formattedSize = FileSizeFormatter.format(item.getSize());
        txtSize.setText(formattedSize);
    }

    /**
     * Binds data to the UI component.
     *
     * @param item             FileItem object representing file in the {@link FileBucket}
     * @param lastRowInCategory indicates if this instance of UI component will be the last one under given category in the recycler view.
     */
    public void bindItem(FileItem item, boolean lastRowInCategory) {
        // The thumbnail is reloaded only when the item changes, so rebinding the same item does
        // not start another load.
        if (this.item == null || !this.item.equals(item)) {
            ThumbnailLoader.load(item.getPath(), imageThumb, false);
        }
        this.item = item;
        txtName.setText(item.getName());
        setFormattedSize(item);
        setEmptyViewIfLastRow(lastRowInCategory);
    }

    @OnClick(R.id.file_bucket_item_delete)
    public void onDeleteClick(View view) {
        // The delete goes to the item last bound, and the adapter acts on it.
        this.listener.onItemDeleteClick(this.item);
    }

}
