/*
 * Renders one row of the file picker list and turns taps on it into events handed to c.a().d.
 * bindItem fills the row from a FileItem and remembers the item and its list position for later
 * events. A tap on a file toggles its selection box and sends a CheckBoxToggleEvent carrying this
 * view; a tap on any other item sends a FileItemClickEvent. A long press on a selectable item
 * sends a FileLongPressEvent with the position, and whether directories count as selectable comes
 * from FilePickerConfig.
 */
package com.samsung.wifitransfer.userinterface.filepicker.component.filelist;

import a.a.a.c;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileItem;
import com.samsung.wifitransfer.userinterface.filepicker.ThumbnailLoader;
import com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig;
import com.samsung.wifitransfer.userinterface.filepicker.event.FileItemClickEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.FileLongPressEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.CheckBoxToggleEvent;
import com.samsung.wifitransfer.userinterface.filepicker.component.WrappedCheckBox;

public class FileView extends RelativeLayout {
    @Bind(R.id.file_view_image)
    protected ImageView image;

    @Bind(R.id.file_name)
    protected TextView fileName;

    @Bind(R.id.select_checkbox)
    protected WrappedCheckBox chkSelect;

    @Bind(R.id.empty_view)
    protected View emptyView;

    /**
     * Null until bindItem runs; the click and long-click handlers dereference it, so they assume
     * the row has been bound.
     */
    private FileItem fileItem;

    /**
     * List position from the last bindItem, sent with long-press events.
     */
    private int position;

    public FileView(Context context) {
        super(context);
        initView();
    }

    private void updateCheckBox(FileItem fileItem) {
        // The box is hidden as GONE, taking no space, when the item cannot be selected, but its
        // checked state is still synced from the item.
        int visibility = (canSelect(fileItem))
                ? VISIBLE
                : GONE;

        chkSelect.setVisibility(visibility);
        chkSelect.setChecked(fileItem.isChecked());
    }

    private void initView() {
        // The layout comes from configuration, so any configured layout must contain every id the
        // binder requires.
        inflate(getContext(), FilePickerConfig.getInstance().getLayoutConfig().getFileViewLayout(), this);
        ButterKnife.bind(this);
        setUpListeners();
    }

    private boolean canSelect(FileItem fileItem) {
        return fileItem.isFile() || FilePickerConfig.getInstance().isDirectorySelectionEnabled();
    }

    private void setUpListeners() {
        // A tap on the box, after WrappedCheckBox has toggled it, becomes a CheckBoxToggleEvent
        // carrying this view, from which receivers can read isChecked and getCurrentFileItem.
        chkSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                c.a().d(new CheckBoxToggleEvent(FileView.this));
            }
        });

        // Long presses on the box follow the same selectable check as long presses on the row.
        chkSelect.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onRootLongClick(v);
            }
        });
    }

    private void setEmptyViewIfLastRow(boolean isLastRow) {
        final int visibility = (isLastRow) ? VISIBLE : GONE;
        emptyView.setVisibility(visibility);
    }

    public void bindItem(FileItem fileItem, int position, boolean isLastRow) {
        // The thumbnail is reloaded only when the new item is not equal to the one already shown,
        // so rebinding the same item does not restart loading; the first bind always loads because
        // fileItem is still null.
        if ((this.fileItem == null) || (!this.fileItem.equals(fileItem))) {
            ThumbnailLoader.loadThumbnail(fileItem.getPath(), image, FilePickerConfig.getInstance().getThumbnailOptions());
        }
        this.fileItem = fileItem;
        this.position = position;

        fileName.setText(fileItem.getName());
        updateCheckBox(fileItem);
        // Only the last row shows the empty view.
        setEmptyViewIfLastRow(isLastRow);
    }

    public boolean isChecked() {
        return chkSelect.isChecked();
    }

    public FileItem getCurrentFileItem() {
        return fileItem;
    }

    @OnLongClick(R.id.root_fragment_path)
    protected boolean onRootLongClick(View v) {
        // Items that cannot be selected send no event, and false leaves the press unconsumed
        // either way.
        if (canSelect(fileItem)) {
            c.a().d(new FileLongPressEvent(position));
        }
        return false;
    }

    @OnClick(R.id.root_fragment_path)
    protected void onRowClick(View v) {
        // For a file, the box is toggled before the event is sent, so receivers read the new
        // checked state from this view.
        if (fileItem.isFile()) {
            chkSelect.performClick();
            c.a().d(new CheckBoxToggleEvent(this));
        } else {
            // Every non-file item takes this branch and is never toggled by a row tap, even when
            // directory selection is enabled.
            c.a().d(new FileItemClickEvent(fileItem));
        }
    }

    /**
     * Sets the box's state without sending any event.
     */
    public void setChecked(boolean checked) {
        chkSelect.setChecked(checked);
    }
}
