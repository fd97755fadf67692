/*
 * Connects a MobileDataDialogFragment to its inflated layout. bind fills in the never-show-again
 * checkbox and routes the configuration and accept buttons through debouncing listeners to the
 * fragment. unbind clears the checkbox reference. A missing id or a view of the wrong type throws
 * during bind.
 */
package com.samsung.wifitransfer.userinterface.components;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samsung.utr.universaltransfer.R;

public class MobileDataDialogFragment$$ViewBinder<T extends MobileDataDialogFragment> implements ButterKnife.ViewBinder<T>{
@Override
                public void bind(ButterKnife.Finder finder,final T target,Object source){
                target.neverShowAgainCheckBox=finder.castView(finder.findRequiredView(source,R.id.never_show_this_again_checkbox,"field 'neverShowAgainCheckBox'"),R.id.never_show_this_again_checkbox,"field 'neverShowAgainCheckBox'");
                ((View)finder.findRequiredView(source,R.id.configuration_button,"method 'onConfigurationClicked'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        // The clicked view is passed on, so the fragment can forward it to its own
                        // listener.
                        target.onConfigurationClicked(v);
                        }
                });
                ((View)finder.findRequiredView(source,R.id.accept_button,"method 'onAcceptClicked'")).setOnClickListener(new DebouncingOnClickListener(){
@Override
                public void doClick(View v){
                        target.onAcceptClicked(v);
                        }
                });
                }

@Override
public void unbind(T target){
        // The checkbox is the only bound field. Button clicks have no fields to clear.
        target.neverShowAgainCheckBox=null;
        }
        }
