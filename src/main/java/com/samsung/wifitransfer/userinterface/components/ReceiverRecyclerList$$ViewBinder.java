/*
 * Binds the RecyclerView at receiver_list_recycler_view into the ReceiverRecyclerList's field,
 * throwing if the view is missing or has the wrong type, and sets the field back to null on
 * unbind.
 */
package com.samsung.wifitransfer.userinterface.components;


import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class ReceiverRecyclerList$$ViewBinder<T extends ReceiverRecyclerList> implements ButterKnife.ViewBinder<T>{
@Override
                public void bind(ButterKnife.Finder finder,final T target,Object source){
                target.receiverListRecyclerView=finder.castView(finder.findRequiredView(source,R.id.receiver_list_recycler_view,"field 'receiverListRecyclerView'"),R.id.receiver_list_recycler_view,"field 'receiverListRecyclerView'");
                }

@Override
public void unbind(T target){
        target.receiverListRecyclerView=null;
        }
        }
