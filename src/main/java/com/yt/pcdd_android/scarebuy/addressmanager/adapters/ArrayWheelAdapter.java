/*
 * Adapts an array to the wheel: each row is a centred single-line TextView showing an element's
 * toString(), and rows outside the array reuse the same kind of view with no text.
 */
package com.yt.pcdd_android.scarebuy.addressmanager.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 用数组做数据的滚轮适配器，每一项显示为居中的文字
 *
 * @param <T> 数组元素类型，显示其 toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private static final int TEXT_SIZE = 18;
	private Context context;
	private T[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		// index must lie inside the array and the element must be non-null; WheelView only asks
		// for indices in 0..count-1 here.
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		// A reused TextView keeps the style set below and only has its text changed.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		// 18 sp text plus 15 px of padding above and below sets the row height that WheelView uses
		// for every row.
		view.setTextSize(TEXT_SIZE);
		view.setSingleLine();
		view.setPadding(0, 15, 0, 15);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
