/*
 * Activity that lets the user pick files, either by storage root or by media category, and returns
 * the selection to its caller. onCreate clears the shared FilePickerManager selection, loads
 * FilePickerConfig from the intent and calls loadFiles. loadFiles builds a MediaLoaderTask or a
 * StorageLoaderTask from the picker mode; each task's onPostExecute passes its fragments to
 * onFragmentsLoaded, which sets up the pager and tabs and hides the progress dialog. The size of
 * the FilePickerManager selection drives the toolbar title and which menu items are visible.
 * Confirming either returns file URIs in the result intent or shows a loading dialog for
 * SelectedFilesTask, and the activity finishes when that dialog is dismissed.
 */
package com.samsung.wifitransfer.userinterface.filepicker.userinterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.util.Logger;
import com.samsung.wifitransfer.userinterface.filepicker.FilePickerManager;
import com.samsung.wifitransfer.userinterface.filepicker.StoragePaths;
import com.samsung.wifitransfer.userinterface.filepicker.SelectedFilesTask;
import com.samsung.wifitransfer.userinterface.filepicker.listeners.BackPressHandler;
import com.samsung.wifitransfer.userinterface.filepicker.listeners.FilePickerLoadListener;
import com.samsung.wifitransfer.userinterface.filepicker.events.AdapterResetEvent;
import com.samsung.wifitransfer.userinterface.filepicker.events.BackPressedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.events.SelectionChangedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.events.ViewTypeChangedEvent;
import com.samsung.wifitransfer.userinterface.filepicker.data.FileListRequest;
import com.samsung.wifitransfer.userinterface.filepicker.data.MediaFragmentData;
import com.samsung.wifitransfer.userinterface.filepicker.component.LoadingDialog;
import com.samsung.wifitransfer.userinterface.filepicker.component.pager.PageType;
import com.samsung.wifitransfer.userinterface.filepicker.component.pager.FilePickerPagerAdapter;
import com.samsung.wifitransfer.userinterface.filepicker.component.filelist.FileListConfig;
import com.samsung.wifitransfer.userinterface.filepicker.component.tabs.TabButtonView;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileCategory;
import com.samsung.wifitransfer.userinterface.filepicker.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SFilePickerActivity
	extends BaseActivity
	implements TabLayout.b_2, SelectedFilesTask.LoadingListener, BackPressHandler, FilePickerLoadListener {
	private static final String TAG = SFilePickerActivity.class.getSimpleName();

	/**
	 * Filled by ButterKnife.bind in initViews through SFilePickerActivity$$ViewBinder; null before
	 * that call.
	 */
	@Bind(R.id.main_activity_toolbar) protected Toolbar toolbar;
	@Bind(R.id.file_picker_tabs) protected TabLayout tabLayout;
	@Bind(R.id.navigation_view_pager) protected ViewPager navigationViewPager;

	/**
	 * Both stay null until onCreateOptionsMenu assigns them, so updateMenuItems checks each for
	 * null before touching it.
	 */
	private MenuItem confirmMenuItem;
	private MenuItem changeModeMenuItem;

	/**
	 * Created lazily and reused by showProgress, which only changeMode calls, and dismissed when
	 * the reloaded fragments arrive in onFragmentsLoaded.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Built once by showLoadingDialog; its dismiss listener finishes the activity, so calling
	 * dismissLoadingDialog ends the picker.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_file_picker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewResId());

		// Clearing before handleIntent and the load means no picks from an earlier session show up
		// as selected in the new pages.
		clearSelection();
		handleIntent();
		initViews( ( FilePickerPagerAdapter )null );

		// If the menu is not yet created at this point, both items are null and this call changes
		// nothing.
		updateMenuItems();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		// With no intent, FilePickerConfig keeps whatever state it already has.
		if( intent != null ) {
			com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.initFromIntent( intent );
		}
	}

	private void clearSelection() {
		FilePickerManager.getInstance().clear();
	}

	@Override
	protected void initViews( FilePickerPagerAdapter pagerAdapter ) {
		// Binding must come first: b(toolbar) and the later tab and pager setup read the bound
		// fields.
		ButterKnife.bind( this );

		b( toolbar );
		loadFiles();
	}

	private void loadFiles() {
		// STORAGE and MEDIA each choose a loader task; any other mode throws, so FilePickerConfig
		// must hold one of these two.
		switch( com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get().getPickerMode() ) {
			case STORAGE:
				android.support.v4.f.a_2.a( new StorageLoaderTask( this ) );
				break;
			case MEDIA:
				android.support.v4.f.a_2.a( new MediaLoaderTask( getContentResolver(), this ) );
				break;
			default:
				throw new RuntimeException( "Invalid picker mode" );
		}
	}

	@Override
	public void onFragmentsLoaded( List<FilePickerFragment> fragments ) {
		// The pager adapter is set before setupTabs, because setupTabs ties tabLayout to
		// navigationViewPager and then walks the resulting tabs.
		updateMenuItems();
		setupPagerAdapter( fragments );
		setupTabs( collectFragmentIds( fragments ) );
		hideProgress();
	}

	/**
	 * Ids stay in fragment order, so index i here belongs to pager page i, which setupTabButtons
	 * depends on.
	 */
	private List<Integer> collectFragmentIds( List<FilePickerFragment> filePickerFragments ) {
		List<Integer> fragmentIds = new ArrayList<>();
		for( FilePickerFragment fragment : filePickerFragments ) {
			fragmentIds.add( fragment.getFragmentId() );
		}
		return fragmentIds;
	}

	private void setupPagerAdapter( List<FilePickerFragment> fragments ) {
		FilePickerPagerAdapter pagerAdapter = new FilePickerPagerAdapter( e(), fragments );
		navigationViewPager.setAdapter( pagerAdapter );
	}

	private void setupTabs( List<Integer> fragmentIds ) {
		tabLayout.a( this );
		tabLayout.setupWithViewPager( navigationViewPager );
		setupTabButtons( fragmentIds );
		// Tab mode is chosen only after the tabs exist, since updateTabMode counts them.
		updateTabMode();
	}

	private void setupTabButtons( List<Integer> fragmentIds ) {
		// Tab i gets a TabButtonView for fragmentIds.get(i), highlighted only if i is the selected
		// position; fragmentIds needs at least getTabCount entries.
		for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
			TabLayout.e tab = tabLayout.a( i );
			if( tab != null ) {
				tab.a( new TabButtonView( this, fragmentIds.get( i ), tabLayout.getSelectedTabPosition() == i ) );
			}
		}
	}

	@Override
	public void handleBackPress() {
		// Back first drops a non-empty selection and resets the title; only a back press with an
		// empty selection reaches the platform's default back handling.
		if( FilePickerManager.getInstance().isEmpty() ) {
			super.onBackPressed();
		}
		else {
			clearSelection();
			updateToolbarTitle( 0 );
			a.a.a.c.a().d( new BackPressedEvent() );
		}
	}

	/**
	 * a and c both apply the tab_selected color, and b applies tab_unselected.
	 */
	@Override
	public void a( TabLayout.e tab ) {
		setTabButtonColor( tab, R.color.tab_selected );
	}

	@Override
	public void b( TabLayout.e tab ) {
		setTabButtonColor( tab, R.color.tab_unselected );
	}

	@Override
	public void c( TabLayout.e tab ) {
		setTabButtonColor( tab, R.color.tab_selected );
	}

	private void setTabButtonColor( TabLayout.e tab, int colorResId ) {
		// Tabs whose custom view is null are skipped.
		TabButtonView tabButtonView = ( TabButtonView )tab.a();
		if( tabButtonView != null ) {
			tabButtonView.setTabButtonColor( colorResId );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.menu_file_picker, menu );
		confirmMenuItem = menu.findItem( R.id.action_confirm_selection );
		changeModeMenuItem = menu.findItem( R.id.action_changeMode );
		// Brings the new items in line with the current selection at once, since earlier
		// updateMenuItems calls found them null.
		updateMenuItems();
		return true;
	}

	private void updateMenuItems() {
		// The two items are opposites: with 2 files selected, confirm is visible and enabled and
		// change-mode is hidden; with none selected it is the reverse.
		boolean selectionEmpty = FilePickerManager.getInstance().isEmpty();

		if( confirmMenuItem != null ) {
			confirmMenuItem.setEnabled( !selectionEmpty );
			confirmMenuItem.setVisible( !selectionEmpty );
		}

		if( changeModeMenuItem != null ) {
			changeModeMenuItem.setVisible( selectionEmpty );
			changeModeMenuItem.setEnabled( selectionEmpty );
			// The title names the mode the toggle switches to: storage_title_text while in MEDIA
			// mode, categories_title_text otherwise.
			changeModeMenuItem.setTitle(
				com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get()
					.getPickerMode() == com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.PickerMode.MEDIA
					? R.string.storage_title_text
					: R.string.categories_title_text );
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuItem item = menu.findItem( R.id.action_sort_by );
		// The sort item is hidden every time the menu is prepared, which is why its case in
		// onOptionsItemSelected does nothing.
		item.setVisible( false );
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;
		switch( item.getItemId() ) {
			case R.id.action_confirm_selection:
				confirmSelection();
				break;
			case R.id.action_changeMode:
				changeMode();
				break;
			case R.id.action_sort_by:
				break;
			case R.id.action_view_type:
				showViewTypeDialog();
				break;
			default:
				result = super.onOptionsItemSelected( item );
		}
		return result;
	}

	/**
	 * The progress dialog stays up through the reload and is dismissed by onFragmentsLoaded once
	 * the new mode's pages are built.
	 */
	private void changeMode() {
		showProgress();
		com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get().toggleMode();
		loadFiles();
	}

	private void confirmSelection() {
		List<FileItem> selectedFiles = FilePickerManager.getInstance().getSelectedItems();
		// URI results finish at once with the URIs in the intent; for any other result type,
		// SelectedFilesTask runs behind a loading dialog and the files travel outside the result
		// intent.
		if( com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get().getResultType()
			== com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.ResultType.URI ) {
			finishWithResult( buildResultIntent( selectedFiles ) );
		}
		else {
			showLoadingDialog();
			android.support.v4.f.a_2.a( new SelectedFilesTask( selectedFiles, this ) );
		}
	}

	private void showLoadingDialog() {
		if( loadingDialog == null ) {
			loadingDialog = new LoadingDialog( this );
			loadingDialog.setMessage( getString( R.string.loading_selected_files ) );
			// The dialog stays up for at least 1500 ms and cannot be cancelled by the user, so
			// only dismissLoadingDialog closes it.
			loadingDialog.setMinimumShowTime( 1500L );
			loadingDialog.setIndeterminate( true );
			loadingDialog.setCancelable( false );
			loadingDialog.setOnDismissListener(
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss( DialogInterface dialog ) {
						// Dismissal is the finish signal for the SelectedFilesTask path, whatever
						// the dismissal cause.
						cancelSelection();
					}
				}
			);
		}
		loadingDialog.show();
	}

	@Override
	public void dismissLoadingDialog() {
		loadingDialog.dismiss();
	}

	private void cancelSelection() {
		// RESULT_OK is still reported, with no data intent; on this path the selected files are
		// not in the result.
		finishWithResult( ( Intent )null );
	}

	private void finishWithResult( Intent resultData ) {
		setResult( Activity.RESULT_OK, resultData );
		finish();
	}

	private Intent buildResultIntent( Collection<FileItem> files ) {
		// Example: 3 files give a ClipData with 3 items; 1 file uses setData; an empty collection
		// also takes the single-file path and returns an intent with no data.
		return ( files.size() > 1 ) ? buildMultiFileIntent( files ) : buildSingleFileIntent( files );
	}

	private Intent buildSingleFileIntent( Collection<FileItem> files ) {
		Intent intent = new Intent();

		for( FileItem file : files ) {
			// Each pass overwrites the data, so this only makes sense for a collection of at most
			// one file.
			intent.setData( Uri.fromFile( file.getFile() ) );
		}

		return intent;
	}

	private Intent buildMultiFileIntent( Collection<FileItem> files ) {
		Intent intent = new Intent();
		intent.setClipData( buildClipData( files ) );
		return intent;
	}

	private ClipData buildClipData( Collection<FileItem> fileItems ) {
		// Starts null so that appendFileToClip creates the ClipData from the first file and adds
		// the rest to it.
		ClipData clipData = null;
		for( FileItem fileItem : fileItems ) {
			clipData = appendFileToClip( clipData, fileItem );
		}
		return clipData;
	}

	private ClipData appendFileToClip( ClipData clipData, FileItem fileItem ) {
		ClipData.Item item = new ClipData.Item( Uri.fromFile( fileItem.getFile() ) );
		if( clipData == null ) {
			// The clip gets the label "SelectedFiles" and an empty MIME type array.
			clipData = new ClipData( "SelectedFiles", new String[0], item );
		}
		else {
			clipData.addItem( item );
		}
		return clipData;
	}

	public static List<FileItem> getSelectedFiles() {
		// Static, so it works without an activity instance; the selection is read before the
		// manager is cleared.
		List<FileItem> selectedFiles = FilePickerManager.getInstance().getSelectedItems();
		FilePickerManager.getInstance().clear();
		return selectedFiles;
	}

	private void showViewTypeDialog() {
		// The current type's ordinal is captured here and later passed to applyViewType as the
		// previous type; the dialog's checked row comes from FileListConfig.getCheckedPosition.
		final int selectedType = FileListConfig.getCurrent().ordinal();
		android.support.v7.a.c.a_2 builder = new android.support.v7.a.c.a_2( this );
		builder.a( R.string.menu_view_type )
			.a( FileListConfig.getDisplayNames( this ),
			FileListConfig.getCheckedPosition( selectedType ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// which is the clicked row position, passed unchanged as the selected view
						// type.
						applyViewType( which, selectedType );
						dialog.dismiss();
					}
				}
			)
			.a( R.string.view_type_cancel_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
					}
				}
			)
			.c();
	}

	public void onEvent( ViewTypeChangedEvent viewTypeChangedEvent ) {
		applyViewType( viewTypeChangedEvent.getSelectedPosition(), viewTypeChangedEvent.getPreviousType() );
	}

	private void applyViewType( int selectedViewType, int previousViewType ) {
		// Example: previous type MINIMAL and any row other than the minimal position selected
		// gives BIG; previous type not MINIMAL gives FileListConfig.values()[selected]. Only the
		// minimal choice also hands FileListConfig.MINIMAL to a.a.a.c.a().d.
		if( selectedViewType == FileListConfig.getMinimalPosition() ) {
			a.a.a.c.a().d( FileListConfig.MINIMAL );
			com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get().setViewType( FileListConfig.MINIMAL );
		}
		else {
			// Leaving the minimal view always switches to the big view
			if( previousViewType != FileListConfig.MINIMAL.ordinal() ) {
				com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get()
					.setViewType( FileListConfig.values()[selectedViewType] );
			}
			else {
				com.samsung.wifitransfer.userinterface.filepicker.userinterface.FilePickerConfig.get()
					.setViewType( FileListConfig.BIG );
			}
		}
	}

	private void updateTabMode() {
		// Exactly 2 tabs are fixed; storage with an SD card gives 2 tabs and is fixed, storage
		// without one gives 1 tab and the 4 media tabs are scrollable.
		if( tabLayout.getTabCount() == 2 ) {
			tabLayout.setTabMode( TabLayout.MODE_FIXED );
		}
		else {
			tabLayout.setTabMode( TabLayout.MODE_SCROLLABLE );
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super; in this class the platform back behavior happens only through
		// handleBackPress.
		a.a.a.c.a().d( this );
	}

	@Override
	protected void onNavigateBack() {
		// Toolbar navigation takes the same path as the hardware back key.
		onBackPressed();
	}

	private void showProgress() {
		// Non-cancelable, so the user cannot dismiss it while the mode reload runs.
		if( progressDialog == null ) {
			progressDialog = new ProgressDialog( this );
			progressDialog.setMessage( getString( R.string.loading_text ) );
			progressDialog.setCancelable( false );
		}
		progressDialog.show();
	}

	private void hideProgress() {
		// Null on the first load, because the initial load from onCreate never creates a progress
		// dialog.
		if( progressDialog != null ) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info( TAG, "On resume called." );
		// The title is rebuilt from the shared manager's current size, and this activity is passed
		// to a.a.a.c.a().a before an AdapterResetEvent is handed to a.a.a.c.a().d.
		updateToolbarTitle( FilePickerManager.getInstance().size() );
		a.a.a.c.a().a( this );
		a.a.a.c.a().d( new AdapterResetEvent() );
	}

	@Override
	protected void onPause() {
		Logger.info( TAG, "On pause called." );
		// Passes this activity to a.a.a.c.a().c, the call that onStop repeats.
		a.a.a.c.a().c( this );
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info( TAG, "On stop called." );
		a.a.a.c.a().c( this );
		super.onStop();
	}

	private void updateToolbarTitle( int selectedCount ) {
		updateMenuItems();
		// Example: a count of 3 formats files_selected_amount with 3; a count of 0 shows
		// select_files_text. Menu items are refreshed first so they match the new count.
		if( selectedCount == 0 ) {
			toolbar.setTitle( R.string.select_files_text );
		}
		else {
			String selectedString = getString( R.string.files_selected_amount, selectedCount );
			toolbar.setTitle( selectedString );
		}
	}

	public void onEvent( SelectionChangedEvent selectionChangedEvent ) {
		// Uses the count carried by the event rather than asking FilePickerManager.
		updateToolbarTitle( selectionChangedEvent.getSelectedCount() );
	}

	/**
	 * Static nested class, so it reaches the activity only through the listener it is given; it
	 * needs only a ContentResolver for its queries.
	 */
	private static class MediaLoaderTask
		extends AsyncTask<Void, Void, List<FilePickerFragment>> {
		private ContentResolver resolver;
		private FilePickerLoadListener listener;
		/**
		 * Page order follows this array: IMAGES, VIDEOS, AUDIOS, then DOCUMENTS.
		 */
		private PageType[] categories;

		private MediaLoaderTask( ContentResolver resolver, FilePickerLoadListener listener ) {
			this.resolver = resolver;
			this.listener = listener;
			this.categories = new PageType[]{
				PageType.IMAGES,
				PageType.VIDEOS,
				PageType.AUDIOS,
				PageType.DOCUMENTS
			};
		}

		@Override
		protected List<FilePickerFragment> doInBackground( Void... params ) {
			return loadMediaFragments( params );
		}

		protected List<FilePickerFragment> loadMediaFragments( Void... params ) {
			// LinkedHashMap keeps insertion order, so buildFragments emits pages in the categories
			// order.
			Map<PageType, List<FileItem>> fileMaps = new LinkedHashMap<>();
			for( PageType category : categories ) {
				fileMaps.put( category, queryCategory( category ) );
			}
			return buildFragments( fileMaps );
		}

		private List<FileItem> queryCategory( PageType category ) {
			// Stays null when the query cursor is null, and that null list is passed on into
			// MediaFragmentData.
			List<FileItem> mediaFiles = null;
			switch( category ) {
				case IMAGES:
					mediaFiles = queryFiles( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, null );
					break;
				case VIDEOS:
					mediaFiles = queryFiles( MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						null, null );
					break;
				case AUDIOS:
					mediaFiles = queryFiles( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						null, null );
					break;
				case DOCUMENTS:
					mediaFiles = queryDocuments();
					break;
			}
			return mediaFiles;
		}

		/**
		 * Documents have no dedicated MediaStore table, so the external Files table is filtered by
		 * file name extension instead.
		 */
		private List<FileItem> queryDocuments() {
			List<String> extensions = FileCategory.getDocumentExtensions();
			String selection = buildSelection( extensions );
			String[] selectionArgs = buildSelectionArgs( extensions );
			return queryFiles( MediaStore.Files.getContentUri( "external" ), selection, selectionArgs );
		}

		// One LIKE clause per document extension, joined with OR
		private String buildSelection( List<String> extensions ) {
			// The modifier is empty for the first clause and " OR " afterwards; with pdf and doc
			// this gives "DISPLAY_NAME LIKE ?  OR DISPLAY_NAME LIKE ? ".
			String modifier = "";
			StringBuilder builder = new StringBuilder();
			for( int i = 0; i < extensions.size(); i++ ) {
				builder.append( modifier );
				modifier = " OR ";
				builder.append( MediaStore.Files.FileColumns.DISPLAY_NAME ).append( " LIKE ? " );
			}
			return builder.toString();
		}

		private String[] buildSelectionArgs( List<String> extensions ) {
			String[] selectionArgs = new String[extensions.size()];

			for( int i = 0; i < extensions.size(); i++ ) {
				// Example: "pdf" becomes "%.pdf", matching names that end in ".pdf"; arguments
				// line up one-to-one with the placeholders from buildSelection.
				selectionArgs[i] = "%.".concat( extensions.get( i ) );
			}
			return selectionArgs;
		}

		private List<FileItem> queryFiles( Uri contentUri, String selection, String[] selectionArgs ) {
			List<FileItem> files = null;

			// Only the DATA column, the file path, is read, and rows come newest-modified first.
			String[] projection = {MediaStore.Files.FileColumns.DATA};
			String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
			Cursor cursor = resolver.query( contentUri, projection, selection, selectionArgs, sortOrder );

			// A null cursor makes the method return null instead of an empty list.
			if( cursor != null ) {
				files = readFiles( cursor );
				cursor.close();
			}
			return files;
		}

		private List<FileItem> readFiles( Cursor cursor ) {
			// Each row's path becomes a FileItem, keeping the cursor's date-descending order.
			int dataColumn = cursor.getColumnIndex( MediaStore.Files.FileColumns.DATA );
			List<FileItem> mediaFiles = new LinkedList<>();
			while( cursor.moveToNext() ) {
				File file = new File( cursor.getString( dataColumn ) );
				mediaFiles.add( new FileItem( file ) );
			}
			return mediaFiles;
		}

		private List<FilePickerFragment> buildFragments( Map<PageType, List<FileItem>> fileMaps ) {
			// One fragment per map entry, each carrying its file list and page type.
			List<FilePickerFragment> fragments = new ArrayList<>();
			for( Map.Entry<PageType, List<FileItem>> mapEntry : fileMaps.entrySet() ) {
				fragments.add(
					FilePickerFragment.newInstance(
						new MediaFragmentData(
							mapEntry.getValue(),
							mapEntry.getKey()
						)
					)
				);
			}
			return fragments;
		}

		@Override
		protected void onPostExecute( List<FilePickerFragment> fragments ) {
			// onPostExecute runs on the main thread, so the listener can touch views.
			deliverResult( fragments );
		}

		protected void deliverResult( List<FilePickerFragment> fragments ) {
			listener.onFragmentsLoaded( fragments );
		}
	}

	/**
	 * Inner (non-static) class because addExternalStorage needs SFilePickerActivity.this as a
	 * context.
	 */
	private class StorageLoaderTask
		extends AsyncTask<Void, Void, List<FilePickerFragment>> {

		private FilePickerLoadListener listener;

		private StorageLoaderTask( FilePickerLoadListener listener ) {
			this.listener = listener;
		}

		@Override
		protected List<FilePickerFragment> doInBackground( Void... params ) {
			return loadStorageFragments( params );
		}

		@Override
		protected void onPostExecute( List<FilePickerFragment> fragments ) {
			publishResult( fragments );
		}

		protected List<FilePickerFragment> loadStorageFragments( Void... params ) {
			List<FilePickerFragment> fragments = new ArrayList<>();
			// Internal storage is always the first page; the external page, when present, comes
			// second.
			addInternalStorage( fragments );
			addExternalStorage( fragments );
			return fragments;
		}

		private void addInternalStorage( List<FilePickerFragment> fragments ) {
			File rootFolder = new File( StoragePaths.getInternalStoragePath() );
			FileListRequest requestData = new FileListRequest( rootFolder, PageType.STORAGE );
			fragments.add( FilePickerFragment.newInstance( requestData ) );
		}

		private void addExternalStorage( List<FilePickerFragment> fragments ) {
			String sdCardPath = StoragePaths.getExternalStoragePath( SFilePickerActivity.this );
			// With no external path found, only the internal page is returned, giving one tab.
			if( sdCardPath != null ) {
				File rootFolder = new File( sdCardPath );
				FileListRequest requestData = new FileListRequest( rootFolder, PageType.EXTERNAL );
				fragments.add( FilePickerFragment.newInstance( requestData ) );
			}
		}

		protected void publishResult( List<FilePickerFragment> fragments ) {
			listener.onFragmentsLoaded( fragments );
		}
	}
}
