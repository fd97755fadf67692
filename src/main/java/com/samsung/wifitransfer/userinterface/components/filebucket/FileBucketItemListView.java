package com.samsung.wifitransfer.userinterface.components.filebucket;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.utils.RecyclerViews;

/**
 * Class representing UI component of the selected file bucket. Contains a recyclerView with items of the bucket.
 */
public class FileBucketItemListView extends RelativeLayout {

    @Bind(R.id.file_bucket_item_recycler_view)
    protected RecyclerView recyclerView;

    private FileBucketAdapter adapter;

    /**
     * FileBucketItemListView Constructor
     *
     * @param context Context
     */
    public FileBucketItemListView(Context context) {
        super(context);
        initView();
    }

    /**
     * FileBucketItemListView constructor.
     *
     * @param context Context
     * @param attrs   set of attributes
     */
    public FileBucketItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * FileBucketItemListView constructor.
     *
     * @param context  Context
     * @param attrs    set of attributes
     * @param defStyle style def.
     */
    public FileBucketItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.file_bucket_item_list_layout, this);
        ButterKnife.bind(this);
        // One adapter is created per view and reused by every setFileBucket call.
        adapter = new FileBucketAdapter(getContext());
        // recyclerView is still checked for null here even though binding requires it.
        if (recyclerView != null) {
            RecyclerViews.configure(recyclerView, 20);
        }
    }

    /**
     * Refreshes data in the associated {@link FileBucketAdapter}.
     */
    public void refresh() {
        // This calls the adapter whether or not a bucket has been set.
        adapter.refreshData();
    }

    /**
     * Sets data to the associated {@link FileBucketAdapter}.
     *
     * @param fileBucket FileBucket object representing the data.
     */
    public void setFileBucket(FileBucket fileBucket) {
        adapter.setFileBucket(fileBucket);
        // The adapter is attached only once a bucket is set, so the list stays empty until then.
        recyclerView.setAdapter(adapter);
    }

}
