/*
 * Copies the sharing screen's toolbar and file text views from an inflated source into the
 * activity's fields on bind, and sets both fields back to null on unbind.
 */
package com.samsung.wifitransfer.userinterface.activities;

import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class SharingActivity$$ViewBinder<T extends SharingActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
		// Each view comes from findRequiredView, so a layout lacking either id stops binding with
		// an error naming the field.
		target.toolbar = finder.castView(finder.findRequiredView(source, R.id.sharing_toolbar, "field 'toolbar'"), R.id.sharing_toolbar, "field 'toolbar'");
		target.txtSharingFiles = finder.castView(finder.findRequiredView(source, R.id.sharevia_files_text, "field 'txtSharingFiles'"), R.id.sharevia_files_text, "field 'txtSharingFiles'");
	}

	@Override
	public void unbind(final T target) {
		target.toolbar = null;
		target.txtSharingFiles = null;
	}
}
