/*
 * Adds one tab to a TabHost. Its indicator is a custom view inflated from tab_main_nav with the
 * icon and label filled in, and its content is an activity intent.
 */
package com.selmerix.union.utils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmerix.union.R;

public class TableOperate {

	// One tab: icon and label from tab_main_nav, content started from the intent.
	public static void addTab(TabHost host, String label, int icon, String tag, Intent content) {
		// The view is inflated against the tab widget with attachToRoot false, so it gets layout
		// params that fit the widget; addTab then attaches it.
		View view = LayoutInflater.from(host.getContext()).inflate(R.layout.tab_main_nav,
				host.getTabWidget(), false);
		((ImageView) view.findViewById(R.id.tab_main_nav_ivIcon)).setImageResource(icon);
		((TextView) view.findViewById(R.id.tab_main_nav_tvTitle)).setText(label);
		host.addTab(host.newTabSpec(tag).setIndicator(view).setContent(content));
	}
}
