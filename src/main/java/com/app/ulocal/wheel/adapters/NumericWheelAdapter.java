/*
 * Maps wheel index i to the number min + i and shows it, or a blank, in a centred black 24sp
 * TextView. A view passed in is reused when it is a TextView, so one set of views serves every
 * refill. Observers are only registered and unregistered here and are never notified.
 */
package com.app.ulocal.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for the numbers min..max; item index 0 is min.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final int minValue, maxValue;
	// String.format pattern for the values, or null for plain numbers
	private final String format;
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: min 1 and max 12 give 12 items, and max equal to min gives one.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		int value = minValue + index;
		// For example, min 0, index 5 and format "%02d" give "05"; without a format the text is
		// "5".
		return textView(cachedView, format != null ? String.format(format, value) : Integer.toString(value));
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return textView(cachedView, "");
	}

	private TextView textView(View cachedView, String text) {
		TextView textView;
		// Styling is applied only to new views; a reused view keeps its style and only gets new
		// text.
		if (cachedView instanceof TextView) {
			textView = (TextView) cachedView;
		} else {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			textView.setTextColor(Color.BLACK);
			// Converts 8dp of padding to pixels, for example 16 px at density 2.0.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
		}
		textView.setText(text);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}
}
