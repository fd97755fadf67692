/*
 * Shows the file listing of one FilePickerBehavior, read from the fragment arguments, with a
 * header that holds a select-all checkbox, the current folder name and a selected count. The
 * behavior supplies every listing (getFiles, openItem, onBackPressed, restoreState), and addItems
 * pushes each one into a single FileListAdapter, then refreshes the header. Selection changes go
 * through the FilePickerManager singleton with the behavior's config, and a
 * SelectionLimitException rolls the affected checkbox back. The list layout, linear or grid, comes
 * from the FilePickerSettings singleton's FileListConfig. ZoomAction events step that config in or
 * out, and a FileListConfig event rebuilds the layout.
 */
package com.samsung.wifitransfer.userinterface.filepicker.userinterface;

import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.util.RecyclerViews;
import com.samsung.wifitransfer.userinterface.filepicker.FilePickerManager;
import com.samsung.wifitransfer.userinterface.filepicker.navigation.BackPressHandler;
import com.samsung.wifitransfer.userinterface.filepicker.event.AdapterResetEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.BackPressedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.CheckBoxToggleEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.FileItemClickEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.FileLongPressEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.FolderCreatedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.PickerResetEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.SelectionChangedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.event.ZoomAction;
import com.samsung.wifitransfer.userinterface.filepicker.behavior.FilePickerBehavior;
import com.samsung.wifitransfer.userinterface.filepicker.component.WrappedCheckBox;
import com.samsung.wifitransfer.userinterface.filepicker.component.config.FilePickerConfig;
import com.samsung.wifitransfer.userinterface.filepicker.component.filelist.FileListAdapter;
import com.samsung.wifitransfer.userinterface.filepicker.component.filelist.FileListConfig;
import com.samsung.wifitransfer.userinterface.filepicker.component.filelist.FileView;
import com.samsung.wifitransfer.userinterface.filepicker.exception.SelectionLimitException;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileItem;

import java.util.List;

public class FilePickerFragment extends l {
    private static final String TAG = FilePickerFragment.class.getSimpleName();

    @Bind(R.id.header)
    protected LinearLayout header;

    @Bind(R.id.select_all_checkbox)
    protected WrappedCheckBox selectAllCheckbox;

    @Bind(R.id.current_folder_name)
    protected TextView currentFolderName;

    @Bind(R.id.selected_count)
    protected TextView selectedFilesAmountText;

    @Bind(R.id.recycler_view_files)
    protected DragSelectRecyclerView recyclerView;

    /**
     * Holds the picker's navigation state and file source. It is deserialized from the
     * "filePickerBehavior" argument and written to and read back from the Bundle in e and i.
     */
    private FilePickerBehavior behavior;
    /**
     * Cached copy of behavior.getConfig(); only getType reads it.
     */
    private FilePickerConfig config;

    /**
     * Created once by ensureAdapter and reused afterwards: new listings replace its items through
     * setItems, and a FileListConfig event reattaches this same instance.
     */
    private FileListAdapter adapter;
    /**
     * Gets its motion events from the touch listener installed in setupDragSelect.
     */
    private ScaleGestureDetector scaleDetector;

    public int getType() {
        return config.getType();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller is the one that adds the returned view to
        // container.
        View v = inflater.inflate(R.layout.fragment_file_picker, container, false);
        // Fills the @Bind fields and wires the @OnClick handler through the generated
        // FilePickerFragment$$ViewBinder.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // The arguments must hold a behavior under "filePickerBehavior", which newInstance puts
        // there; without it behavior is null and the getConfig call throws.
        readBehaviorArgument();

        // The detector is built once here and reused for every multi-touch gesture on the list.
        scaleDetector = new ScaleGestureDetector(m(), new ScaleListener());
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        setupViews();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);

        // The behavior writes its own navigation state into the outgoing bundle; i reads it back
        // through restoreState.
        behavior.saveState(outState);
    }

    @Override
    public void g() {
        // The adapter field outlives the view, so its views are cleared and it is detached before
        // the recycler view goes away; setupRecyclerView attaches it again later.
        adapter.clearViews();
        recyclerView.setAdapter(null);

        super.g();
    }

    @Override
    public void i(Bundle savedInstanceState) {
        super.i(savedInstanceState);

        // Runs only on recreation. A new fragment already shows behavior.getFiles() through
        // ensureAdapter.
        if (savedInstanceState != null) {
            // Restores Adapter
            List<FileItem> fileItems = behavior.restoreState(savedInstanceState);
            addItems(fileItems);
            // addItems skips a null list, so this call still settles the header when the restored
            // result is null.
            updateHeaderVisibility();
        }
    }

    /**
     * BUS EVENTS
     */

    public void onEvent(BackPressHandler event) {
        // The behavior computes the listing to return to; a null result leaves the current items
        // and header unchanged.
        if (isReady()) {
            addItems(behavior.onBackPressed(event));
        }
    }

    public void onEvent(BackPressedEvent event) {
        // Clears the header checkbox and every row's check, then recomputes the count label from
        // the behavior.
        selectAllCheckbox.setChecked(false);
        adapter.setAllChecked(false);

        updateSelectedCount();
    }

    public void onEvent(PickerResetEvent event) {
        if (isReady()) {
            // Reset reuses the back-press navigation with a null handler and shows whatever
            // listing the behavior returns.
            addItems(behavior.onBackPressed((BackPressHandler) null));
        }
    }

    public void onEvent(FileItemClickEvent event) {
        if (isReady()) {
            FileItem fileItem = event.getFileItem();
            // Only unlocked folders are opened; a click on a file or a locked folder does nothing
            // here.
            if (fileItem.isFolder() && !fileItem.isLocked()) {
                addItem(fileItem);
            }
        }
    }

    /**
     * A long click on an item turns on drag selection
     */
    public void onEvent(FileLongPressEvent event) {
        if (isReady()) {
            recyclerView.a(true, event.getPosition());
        }
    }

    public void onEvent(SelectionChangedEvent event) {
        if (isReady()) {
            // Both header parts are recomputed from the behavior, not from the event's contents.
            updateSelectedCount();
            updateSelectAllCheckbox();
        }
    }

    public void onEvent(CheckBoxToggleEvent event) {
        if (isReady()) {
            FileView fileView = event.getFileView();
            // A checked row means the user is selecting it. Selection can be rolled back in
            // selectView, while deselection below goes straight to the manager.
            if (fileView.isItemChecked()) {
                selectView(fileView);
            } else {
                FilePickerManager.getInstance().deselect(fileView.getCurrentFileItem(), behavior.getConfig());
            }
        }
    }

    public void onEvent(FolderCreatedEvent event) {
        // Reloads the listing from the behavior so the new folder shows up.
        addItems(behavior.getFiles());
    }

    public void onEvent(ZoomAction event) {
        if (isReady()) {
            // This local shadows the config field: it is the shared list-layout config, not the
            // picker config.
            FileListConfig config = FilePickerSettings.getInstance().getFileListConfig();

            // The recycler view is not touched here; layout changes are applied in
            // onEvent(FileListConfig).
            switch (event) {
                case ZOOM_IN:
                    FilePickerSettings.getInstance().setFileListConfig(config.zoomIn());
                    break;
                case ZOOM_OUT:
                    FilePickerSettings.getInstance().setFileListConfig(config.zoomOut());
                    break;
            }
        }
    }

    public void onEvent(AdapterResetEvent event) {
        adapter.reset();
    }

    public void onEvent(FileListConfig event) {
        // Force recycler view items be recreated
        adapter.clearViews();
        // Chooses a linear or grid layout from the column count in the current settings.
        setupLayoutManager();

        // Setting the same adapter again makes the recycler view rebind its items under the new
        // layout manager.
        recyclerView.setAdapter(adapter);
    }

    /**
     * VIEWS
     */

    @OnClick({R.id.current_folder_name, R.id.selected_count})
    protected void onHeaderFolderNameClick(View v) {
        // The checkbox is clicked before onSelectAllToggled reads isChecked, so the toggle acts on
        // the state after the click.
        selectAllCheckbox.performClick();
        onSelectAllToggled();
    }

    /**
     * LIFE CYCLE
     */

    public static FilePickerFragment newInstance(FilePickerBehavior behavior) {
        FilePickerFragment fragment = new FilePickerFragment();

        Bundle args = new Bundle();
        // The behavior travels in the arguments so that readBehaviorArgument can rebuild it when
        // the fragment is recreated.
        args.putSerializable("filePickerBehavior", behavior);
        fragment.g(args);

        // A fragment recreated by the system gets its config again from the behavior argument in
        // readBehaviorArgument.
        fragment.config = behavior.getConfig();

        return fragment;
    }

    @Override
    public void w() {
        super.w();
        a.a.a.c.a().a(this);
    }

    @Override
    public void x() {
        a.a.a.c.a().c(this);
        super.x();
    }

    /**
     * HELPER METHODS
     */

    private void addItem(FileItem item) {
        addItems(behavior.openItem(item));
    }

    /**
     * A null list means there is nothing new to show: the adapter keeps its items and the header
     * is left alone.
     */
    private void addItems(List<FileItem> items) {
        if (items != null) {
            adapter.setItems(items);
            updateHeaderVisibility();
        }
    }

    private void updateHeaderVisibility() {
        // The behavior decides, for each listing, whether the header appears.
        if (behavior.hidesHeader()) {
            hideHeader();
        } else {
            showHeader();
        }
    }

    private void ensureAdapter() {
        if (adapter == null) {
            // Built from the listing the behavior holds at that moment; later listings replace it
            // through setItems.
            adapter = new FileListAdapter(behavior.getFiles(), behavior.getConfig());
        }
    }

    private void readBehaviorArgument() {
        // The cast throws ClassCastException if the argument holds any other type.
        behavior = (FilePickerBehavior) i().getSerializable("filePickerBehavior");
        config = behavior.getConfig();
    }

    private void setupRecyclerView() {
        setupLayoutManager();
        setupDragSelect();

        recyclerView.setAdapter(adapter);
        recyclerView.setFingerListener(adapter);
    }

    private void setupDragSelect() {
        // If it is zooming, do not enter drag mode
        recyclerView.a(new RecyclerView.l() {
            @Override
            public void a(boolean disallowIntercept) {

            }

            @Override
            public boolean a(RecyclerView recyclerView, MotionEvent event) {
                // Example: a one-finger touch gives false and a two-finger pinch gives true.
                return event.getPointerCount() > 1;
            }

            @Override
            public void b(RecyclerView recyclerView, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
            }
        });
    }

    private void setupLayoutManager() {
        FileListConfig config = FilePickerSettings.getInstance().getFileListConfig();
        int columnNumber = config.getColumnCount();

        // Example: a config with 1 column gives a linear list with padding 20; 3 columns give a
        // 3-span grid with padding 40.
        if (columnNumber == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(l()));
            RecyclerViews.applyPadding(recyclerView, 20);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(l(), columnNumber));
            RecyclerViews.applyPadding(recyclerView, 40);
        }
    }

    private void updateSelectAllCheckbox() {
        int validFilesCount = behavior.countSelectedFiles(behavior.getConfig());
        // An empty folder would otherwise show as checked, because 0 selected equals 0 files.
        if (behavior.getFiles().isEmpty()) {
            selectAllCheckbox.setChecked(false);
        } else {
            // Example: with 5 visible files, 5 selected checks the box and 4 selected clears it.
            selectAllCheckbox.setChecked(validFilesCount == behavior.getFiles().size());
        }
    }

    private void updateSelectedCount() {
        int validFilesCount = behavior.countSelectedFiles(behavior.getConfig());

        String text = "";
        // Example: 3 selected shows "(3)"; 0 selected shows empty text.
        if (validFilesCount > 0) {
            text = "(" + validFilesCount + ")";
        }

        selectedFilesAmountText.setText(text);
    }

    private void onSelectAllToggled() {
        List<FileItem> visibleFiles = behavior.getFiles();

        // isChecked already reflects the click that led here.
        if (selectAllCheckbox.isChecked()) {
            selectAll(visibleFiles);
        } else {
            FilePickerManager.getInstance().deselectAll(visibleFiles, behavior.getConfig());
            // This branch runs only when the box is unchecked, so every row is unchecked.
            adapter.setAllChecked(selectAllCheckbox.isChecked());
        }
    }

    private void selectAll(List<FileItem> itemsToAdd) {
        try {
            FilePickerManager.getInstance().selectAll(itemsToAdd, behavior.getConfig());
            adapter.setAllChecked(true);
        } catch (SelectionLimitException exception) {
            Log.e(TAG, "Error trying to select files (limit reached)", exception);
            selectAllCheckbox.setChecked(false);
            FilePickerManager.getInstance().onSelectionLimitReached();
        }
    }

    private void selectView(FileView fileView) {
        try {
            FilePickerManager.getInstance().select(fileView.getCurrentFileItem(), behavior.getConfig());
        } catch (SelectionLimitException exception) {
            Log.e(TAG, "Error trying to select files (limit reached)", exception);
            FilePickerManager.getInstance().onSelectionLimitReached();
            // Rolls the row's checkbox back to match the failed selection.
            fileView.setChecked(false);
        }
    }

    private void showHeader() {
        // The settings flag can keep the header hidden even when the behavior wants it shown.
        // header is null until the views are bound.
        if (header != null && !FilePickerSettings.getInstance().isHeaderHidden()) {
            header.setVisibility(View.VISIBLE);

            updateSelectedCount();
            updateSelectAllCheckbox();

            // The header widgets are handed to the behavior after their counts are refreshed.
            behavior.bindHeader(selectedFilesAmountText, selectAllCheckbox, currentFolderName);
        }
    }

    private void hideHeader() {
        if (header != null) {
            header.setVisibility(View.GONE);
            selectAllCheckbox.setChecked(false);
        }
    }

    private View.OnClickListener createSelectAllListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllToggled();
            }
        };
    }

    private boolean isReady() {
        return r() && u();
    }

    private void setupViews() {
        // The adapter must exist before setupRecyclerView attaches it and registers it as the
        // finger listener.
        ensureAdapter();
        setupRecyclerView();
        // A direct click on the checkbox runs the same select-all toggle as the header labels.
        selectAllCheckbox.setOnClickListener(createSelectAllListener());
    }
}
