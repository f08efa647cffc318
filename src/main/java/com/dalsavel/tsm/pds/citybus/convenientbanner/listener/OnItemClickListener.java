/*
 * Callback reporting the index of the item that was clicked.
 */
package com.dalsavel.tsm.pds.citybus.convenientbanner.listener;

/**
 * Item点击监听
 * 
 */
public interface OnItemClickListener {
	void onItemClick(int index);
}
