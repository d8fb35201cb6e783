package com.yt.pcdd_android.scarebuy.addressmanager.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 *
 *         是WheelViewAdapter是一个适配器模型的接口，具体业务操作需要传入代理器的实现
 *         形象地比喻，就是抽象的父类编程思想（Java多态的应用）
 */
public interface WheelViewAdapter {
	// Gets item view
	View getItem(int index, View convertView, ViewGroup parent);

	// Gets items count
	int getItemsCount();

	// Gets empty item view
	View getEmptyItem(View convertView, ViewGroup parent);

	// Registers an observer that is called when changes happen to the data used
	// by this adapter
	void registerDataSetObserver(DataSetObserver observer);

	// Unregisters an observer from the adapter
	void unregisterDataSetObserver(DataSetObserver observer);
}
