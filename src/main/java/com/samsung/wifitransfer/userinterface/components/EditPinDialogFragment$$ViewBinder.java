/*
 * Connects an EditPinDialogFragment to its inflated layout. bind fills in the PIN field and save
 * button, forwards the field's after-change callback to editPinCodeAfterChanged, and routes save
 * and cancel clicks through debouncing listeners. unbind sets both view fields back to null. A
 * missing id or a view of the wrong type throws during bind.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class EditPinDialogFragment$$ViewBinder<T extends EditPinDialogFragment> implements ButterKnife.ViewBinder<T>{
@Override
                public void bind(ButterKnife.Finder finder,final T target,Object source){
                // One lookup supplies both the field and the text listener. The description names
                // both uses, so an error message points at the right member.
                View view=finder.findRequiredView(source,R.id.change_passcode_edit_text,"field 'editTextPin' and method 'editPinCodeAfterChanged'");
                target.editTextPin=finder.castView(view,R.id.change_passcode_edit_text,"field 'editTextPin'");
                ((TextView)view).addTextChangedListener(new TextWatcher(){
@Override
public void afterTextChanged(Editable editable){
                // Only afterTextChanged is forwarded. It receives the editable after the change,
                // which lets the handler read and rewrite the full text.
                target.editPinCodeAfterChanged(editable);
                }

@Override
public void beforeTextChanged(CharSequence s,int start,int count,int after){}

// The before and on callbacks are empty because the fragment only listens for the after-change
// callback.
@Override
public void onTextChanged(CharSequence s,int start,int before,int count){}
                });
                View saveView=finder.findRequiredView(source,R.id.save_button,"field 'saveButton' and method 'saveButtonClick'");
                target.saveButton=finder.castView(saveView,R.id.save_button,"field 'saveButton'");
                saveView.setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        // Save and cancel both pass the clicked view to their handlers.
                        target.saveButtonClick(v);
                        }
                });
                ((View)finder.findRequiredView(source,R.id.cancel_button,"method 'cancelButtonClick'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        target.cancelButtonClick(v);
                        }
                });
                }

@Override
public void unbind(T target){
        target.editTextPin=null;
        // The text listener stays on the field. Only the fragment's references are cleared.
        target.saveButton=null;
        }
        }
