/*
 * An ArrayAdapter that reports one item fewer than its list holds, so the last element is never
 * shown as a row.
 */
package com.selmerix.union.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class HintAdapter extends ArrayAdapter<Object> {

	public HintAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
	}

	public HintAdapter(Context context, int resource,
			int textViewResourceId, List<Object> object) {
		super(context, resource, textViewResourceId, object);
	}

	// 最后一项不计入数量
	@Override
	public int getCount() {
		int count = super.getCount();
		// With three objects this returns 2; an empty list stays 0 instead of going to -1.
		return count > 0 ? count - 1 : count;
	}
}
