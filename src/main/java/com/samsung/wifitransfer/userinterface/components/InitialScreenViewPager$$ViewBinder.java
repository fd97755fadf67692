/*
 * Binds the pager found at component_view_pager into the InitialScreenViewPager's viewPager field,
 * throwing if the view is missing, and sets the field back to null on unbind.
 */
package com.samsung.wifitransfer.userinterface.components;


import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class InitialScreenViewPager$$ViewBinder<T extends InitialScreenViewPager> implements ButterKnife.ViewBinder<T>{
@Override
                public void bind(ButterKnife.Finder finder,final T target,Object source){
                target.viewPager=finder.castView(finder.findRequiredView(source,R.id.component_view_pager,"field 'viewPager'"),R.id.component_view_pager,"field 'viewPager'");
                }

@Override
public void unbind(T target){
        target.viewPager=null;
        }
        }
