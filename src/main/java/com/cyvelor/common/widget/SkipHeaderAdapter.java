/*
 * Presents a source adapter as if one entry were missing. The entry at index getOffset() is
 * skipped, so every later position maps one step further into the source. getRawItem bypasses the
 * skip. For example, with offset 2 and source [a, b, c, d], the count is 3 and the items are a, b,
 * d.
 */
package com.cyvelor.common.widget;

import android.content.Context;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

final class SkipHeaderAdapter extends SpinnerItemAdapter {

	private final ListAdapter source;

	public SkipHeaderAdapter(Context context, ListAdapter source) {
		super(context);
		this.source = source;
	}

	@Override
	public List<Object> getAllItems() {
		final List<Object> list = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			list.add(getItem(i));
		}
		return list;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or after the offset shift by one, which hides the source entry at the
		// offset itself.
		if (position >= getOffset())
			return source.getItem(position + 1);
		return source.getItem(position);
	}

	@Override
	public Object getRawItem(int position) {
		return source.getItem(position);
	}

	@Override
	public int getCount() {
		// Exactly one source entry is hidden, so an empty source gives -1 here.
		return source.getCount() - 1;
	}
}
