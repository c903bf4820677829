// Stand-in for the PLA library (PinterestLikeAdapterView): a two-column list.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {

	public MultiColumnListView(Context context) {
		super(context, 2);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		// Always two columns, and any column-count attribute in the layout is ignored; PLA's
		// MultiColumnListView reads that attribute.
		super(context, attrs, 2);
	}
}
