/*
 * Connects a ChangeModeLockDialogFragment to its inflated layout. bind looks up the radio group
 * and four buttons by id, sends their clicks to the fragment's handlers and loads the confirmation
 * text from resources. unbind clears only the radio group reference. Each lookup uses
 * findRequiredView, so a layout that lacks one of these ids throws during bind, with the quoted
 * field or method text in the message, instead of leaving a null for later.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class ChangeModeLockDialogFragment$$ViewBinder<T extends ChangeModeLockDialogFragment> implements ButterKnife.ViewBinder<T>{
@Override
                public void bind(ButterKnife.Finder finder,final T target,Object source){
                // castView checks the found view against the field's type, so the id must point at
                // a RadioGroup.
                target.radioGroup=finder.castView(finder.findRequiredView(source,R.id.mode_lock_radio_group,"field 'radioGroup'"),R.id.mode_lock_radio_group,"field 'radioGroup'");
                ((View)finder.findRequiredView(source,R.id.prefer_last_used,"method 'onPreferredModeClicked'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        // All three mode buttons share one handler, which tells them apart by the
                        // clicked view's id.
                        target.onPreferredModeClicked(v);
                        }
                });
                ((View)finder.findRequiredView(source,R.id.prefer_send,"method 'onPreferredModeClicked'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        target.onPreferredModeClicked(v);
                        }
                });
                ((View)finder.findRequiredView(source,R.id.prefer_receive,"method 'onPreferredModeClicked'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        target.onPreferredModeClicked(v);
                        }
                });
                ((View)finder.findRequiredView(source,R.id.cancel_button,"method 'onCancelClick'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        // Cancel gets its own handler and does not receive the view.
                        target.onCancelClick();
                        }
                });
                // The text is read once, at bind time, from the context's resources. unbind does
                // not clear it because it is not a view.
                target.changedModeLock=finder.getContext(source).getResources().getString(R.string.changed_mode_lock);
                }

@Override
public void unbind(T target){
        // This is the only bound view field, so it is the only reference set back to null.
        target.radioGroup=null;
        }
        }
