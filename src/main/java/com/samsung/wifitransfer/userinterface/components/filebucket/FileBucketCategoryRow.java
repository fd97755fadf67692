package com.samsung.wifitransfer.userinterface.components.filebucket;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileCategory;

/**
 * Class representing UI component of the file category row.
 */
public class FileBucketCategoryRow extends RelativeLayout {

    @Bind(R.id.file_bucket_category)
    protected TextView txtCategory;

    /**
     * FileBucketCategoryRow Constructor.
     *
     * @param context Context
     */
    public FileBucketCategoryRow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.file_bucket_category_row_layout, this);
        ButterKnife.bind(this);
    }

    /**
     * Binds data to the UI component. Sets category name and number of items.
     *
     * @param category Category object of type {@link FileCategory}
     * @param count    Number of items under the passed category.
     */
    public void bindCategory(FileCategory category, int count) {
        String catName = category.getName(getContext());
        // The format string takes the category name, then the count; for example, a name and 3
        // fill two slots, such as "Images (3)".
        String categoryStr = getContext().getString(R.string.numberOfFilesFormat, catName, count);
        txtCategory.setText(categoryStr);
    }

}
