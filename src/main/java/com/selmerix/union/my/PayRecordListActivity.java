/*
 * Shows the user's payment records in a pull-to-refresh list driven by PayRecordListView, and
 * reloads that list when a "pay.update" broadcast arrives, such as the one PaySuccessActivity
 * sends after a rating succeeds. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy, so it is active for the activity's lifetime.
 */
package com.selmerix.union.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.PayRecordListView;
import com.selmerix.union.widget.FLActivity;

public class PayRecordListActivity extends FLActivity {
	public String TAG = "PayRecordListActivity";

	private Button btnBack;
	PullToRefreshListView listviewPay;
	PayRecordListView payRecordListView;
	BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this class's own tag to the base class, whose TAG field this one hides.
		super.TAG = TAG;
		setContentView(R.layout.activity_my_psy_record_list);
		linkUiVar();
		bindListener();
		ensureUi();
		
		// Created after ensureUi, so payRecordListView already exists by the time a broadcast
		// calls refresh.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("pay.update")) {
					payRecordListView.refresh();
				}
			}
		};
		IntentFilter filter = new IntentFilter("pay.update");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		listviewPay = (PullToRefreshListView) findViewById(R.id.listviewPay);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				mActivity.finish();
			}
		});
	}

	@Override
	public void ensureUi() {
		payRecordListView = new PayRecordListView(listviewPay, mActivity);
	}
}
