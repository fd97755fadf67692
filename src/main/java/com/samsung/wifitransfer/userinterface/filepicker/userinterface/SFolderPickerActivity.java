/*
 * Lets the user browse storage, pick a folder and get its path back as the result URI. onCreate
 * binds the views, reads the storage and external roots, and opens the storage root in a
 * FilePickerFragment set up for picking a single folder. FolderChangedEvent keeps currentFolder
 * and the title in step as the user moves between folders. Menu actions return currentFolder,
 * create a child folder through a dialog, or switch between the two roots. openFolder sets both
 * initialFolder and currentFolder, and every other method reads them.
 */
package com.samsung.wifitransfer.userinterface.filepicker.userinterface;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.b.w;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.userinterface.filepicker.StoragePaths;
import com.samsung.wifitransfer.userinterface.filepicker.component.filelist.FileListConfig;
import com.samsung.wifitransfer.userinterface.filepicker.component.source.FileSourceType;
import com.samsung.wifitransfer.userinterface.filepicker.events.FolderChangedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.events.FolderCreatedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.events.PickerResetEvent;
import com.samsung.wifitransfer.userinterface.filepicker.listeners.BackPressHandler;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileListRequest;

import java.io.File;

public class SFolderPickerActivity extends com.samsung.wifitransfer.userinterface.activities.BaseActivity implements BackPressHandler {

    @Bind(R.id.folder_picker_toolbar)
    Toolbar toolbar;

    @Bind(R.id.current_folder_name)
    TextView currentFolderName;

    /**
     * Absolute path of the folder on screen, set by openFolder and by each FolderChangedEvent;
     * saveSelectedFolder returns it.
     */
    private String currentFolder;
    /**
     * The root passed to the last openFolder call; onEvent shows the full path only at this root,
     * and toggleStorageRoot compares it with externalRoot.
     */
    private String initialFolder;
    private String storageRoot;
    /**
     * Null when StoragePaths finds no external root; isExternalAvailable is then false and the
     * switch item is hidden.
     */
    private String externalRoot;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setRootMenuTitle checks it.
     */
    private MenuItem changeRootMenuItem;

    @Override
    public void onResume() {
        super.onResume();
        // Registers for bus events such as FolderChangedEvent; onStop unregisters, so events only
        // reach this activity between onResume and onStop. A resume without a stop is already
        // registered.
        if (!a.a.a.c.a().b(this)) {
            a.a.a.c.a().a(this);
        }
    }

    /**
     * Builds the child path by joining currentFolder and newName, e.g. "/x/y" and "new" give
     * "/x/y/new", and passes that File to a_2.a. If f() on the result is false, it calls a_2.a on
     * the parent folder instead and then a(newName) on that. The caller counts a null result, or
     * one whose f() is still false, as a failure.
     */
    private android.support.v4.g.a_2 resolveChildFolder(String newName) {
        File newChildFolder = new File(currentFolder + File.separator + newName);
        android.support.v4.g.a_2 folderPath = android.support.v4.g.a_2.a(newChildFolder);
        if (!folderPath.f()) {
            folderPath = android.support.v4.g.a_2.a(newChildFolder.getParentFile()).a(newName);
        }
        return folderPath;
    }

    /**
     * Sets a listener directly on the button that newFolderDialog.a returns for BUTTON_POSITIVE,
     * replacing any existing one. The dialog is dismissed only after a successful create, so an
     * empty name or a failed create leaves it open with an error message. If the button is null,
     * nothing is bound.
     */
    private void bindCreateFolderButton(final android.support.v7.a.c newFolderDialog) {
        Button button = newFolderDialog.a(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) newFolderDialog.findViewById(R.id.input_folder_name);
                    TextView textView = (TextView) newFolderDialog.findViewById(R.id.text_error_msg);
                    // An empty name only shows folder_name_missing. A name made only of spaces
                    // gets past this check.
                    if (editText.getText().length() == 0) {
                        textView.setText(R.string.folder_name_missing);
                    } else {
                        android.support.v4.g.a_2 createdFolder = resolveChildFolder(editText.getText().toString());
                        if (createdFolder != null && createdFolder.f()) {
                            // On success a FolderCreatedEvent is passed to a.a.a.c.a().d before
                            // the dialog is dismissed; on failure create_folder_failed is shown
                            // and the dialog stays open.
                            a.a.a.c.a().d(new FolderCreatedEvent());
                            newFolderDialog.dismiss();
                        } else {
                            textView.setText(R.string.create_folder_failed);
                        }
                    }
                }
            });
        }
    }

    /**
     * onCreate opens storageRoot, so the switch item starts out offering external storage. When
     * external storage is not available the item is hidden, and toggleStorageRoot can't be reached
     * from the menu.
     */
    private void setupMenu(final Menu menu) {
        changeRootMenuItem = menu.findItem(R.id.action_change_folder_root);
        if (isExternalAvailable()) {
            setRootMenuTitle(R.string.change_folder_to_external);
        } else {
            changeRootMenuItem.setVisible(false);
        }
    }

    private void setRootMenuTitle(int resId) {
        if (changeRootMenuItem != null) {
            changeRootMenuItem.setTitle(resId);
        }
    }

    /**
     * Sets initialFolder, currentFolder and the title before the new fragment is built.
     * FilePickerConfig is reset and then set to folder mode, a minimal list and single selection,
     * all before FilePickerFragment.newInstance runs. The fragment is then passed to transaction.b
     * with frame_container, and transaction.b() is called.
     */
    private void openFolder(final String folder) {
        w transaction = e().a();
        initialFolder = folder;
        currentFolder = initialFolder;
        showFolderName(initialFolder);
        FilePickerFragment filePickerFragment;
        FilePickerConfig.reset();
        FilePickerConfig.getInstance().setFolderPickMode(true);
        FilePickerConfig.getInstance().setListStyle(FileListConfig.MINIMAL);
        FilePickerConfig.getInstance().setMultipleSelection(false);
        FileListRequest request = new FileListRequest(new File(folder),
                FileSourceType.STORAGE);
        filePickerFragment = FilePickerFragment.newInstance(request);
        transaction.b(R.id.frame_container, filePickerFragment);
        transaction.b();
    }

    private void showFolderName(String folderName) {
        currentFolderName.setText(folderName);
    }

    /**
     * Needs an SDK level of at least 20 (above 19) and a non-null externalRoot.
     */
    private boolean isExternalAvailable() {
        return Build.VERSION.SDK_INT > 19 && externalRoot != null;
    }

    /**
     * Must run before openFolder(storageRoot) in onCreate, or openFolder gets a null folder.
     */
    private void initRoots() {
        storageRoot = StoragePaths.getStorageRoot();
        externalRoot = StoragePaths.getExternalRoot(this);
    }

    private void saveSelectedFolder() {
        Intent resultIntent = new Intent();
        // Adds a trailing separator, so a current folder of "/x/y" is returned as the URI "/x/y/";
        // the path is encoded, so a '#' or '?' in a folder name stays part of getPath().
        resultIntent.setData(new Uri.Builder().path(currentFolder + File.separator).build());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void toggleStorageRoot() {
        // initialFolder is the root last opened, so from externalRoot or any subfolder of it this
        // switches back to storageRoot.
        if (initialFolder.equals(externalRoot)) {
            openFolder(storageRoot);
            setRootMenuTitle(R.string.change_folder_to_external);
        } else {
            openFolder(externalRoot);
            setRootMenuTitle(R.string.change_folder_to_internal);
        }
    }

    /**
     * The OK button gets a null listener here, and its real listener is bound only once the dialog
     * comes back from dialogBuilder.c(), because the button is looked up on that dialog. The
     * dialog_create_folder layout has to contain the input_folder_name and text_error_msg views
     * that the listener finds.
     */
    private void showCreateFolderDialog() {
        android.support.v7.a.c.a_2 dialogBuilder = new android.support.v7.a.c.a_2(this);
        dialogBuilder.a(R.string.create_folder);
        dialogBuilder.c(R.layout.dialog_create_folder);
        dialogBuilder.a(android.R.string.ok, null);
        android.support.v7.a.c folderDialog = dialogBuilder.c();
        if (folderDialog != null) {
            bindCreateFolderButton(folderDialog);
        }
    }

    private void setupToolbar() {
        a(toolbar);
        android.support.v7.a.a_2 actionBar = f();
        if (actionBar != null) {
            actionBar.a(true);
        }
    }

    @Override
    public void onStop() {
        a.a.a.c.a().c(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder_picker, menu);
        setupMenu(menu);
        return true;
    }

    /**
     * Home finishes without setting a result, while save finishes with currentFolder as the
     * result. Ids not handled here go to super, and that call's value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save_folder:
                saveSelectedFolder();
                break;
            case R.id.action_create_folder:
                showCreateFolderDialog();
                break;
            case R.id.action_change_folder_root:
                toggleStorageRoot();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @OnClick(R.id.back_to_parent)
    public void onBackToParentClick(View view) {
        // Only passes a new PickerResetEvent to a.a.a.c.a().d. Nothing in this class changes
        // currentFolder here; that happens when a FolderChangedEvent arrives.
        a.a.a.c.a().d(new PickerResetEvent());
    }

    /**
     * Example: with initialFolder "/s", an event for "/s" shows "/s", and an event for "/s/Music"
     * shows "Music". initialFolder must already be set, which openFolder in onCreate ensures.
     */
    public void onEvent(FolderChangedEvent event) {
        currentFolder = event.getFolder().getAbsolutePath();
        if (initialFolder.equals(currentFolder)) {
            showFolderName(currentFolder);
        } else {
            showFolderName(event.getFolder().getName());
        }
    }

    @Override
    public void performBackPressed() {
        super.onBackPressed();
    }

    // Lets the file list handle back navigation first
    @Override
    public void onBackPressed() {
        a.a.a.c.a().d(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_picker;
    }

    @Override
    protected void initViews() {
        setupToolbar();
    }

    /**
     * The order matters. ButterKnife.bind must fill toolbar before initViews hands it to
     * setupToolbar, and initRoots must run before openFolder reads storageRoot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());

        ButterKnife.bind(this);
        initViews();
        initRoots();
        openFolder(storageRoot);
    }
}
