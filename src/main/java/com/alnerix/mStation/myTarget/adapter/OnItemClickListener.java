/*
 * A callback for a row action that receives the row position and an id string; MyTargetAdapter
 * passes the task's channel code as the id.
 */
package com.alnerix.mStation.myTarget.adapter;

public interface OnItemClickListener {
    void onItemClick(int position,String id);
}
