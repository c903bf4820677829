/*
 * Shows one notice fetched from the server by the id passed in the intent's "id" extra. onCreate
 * runs linkUiVar, bindListener and ensureUi in that order, so the views are found before ensureUi
 * sends the request whose callback fills them. The callback parses the JSON into a Notice and sets
 * time, title and content, leaving the view of any empty field as the layout set it. The back
 * button and the hardware back key both go through exitActivity, which starts MainActivity when no
 * running task has it as base activity and then finishes this screen.
 */
package com.selmerix.union.my;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.MainActivity;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.Notice;
import com.selmerix.union.utils.spanUtils;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.util.List;

public class NoticeViewActivity extends FLActivity {
	private String id = null;

	private Button btnBack;
	private TextView textContent;
	private TextView textName;
	private TextView textTime;

	/**
	 * Parsed result of the single request; it stays null when the response fails to parse, so the
	 * callback then changes no views.
	 */
	Notice notice = null;
	CallBack callback = new CallBack() {
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				notice = gson.fromJson(response, Notice.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			if (notice != null) {
				String time = notice.create_time;
				String content = notice.content;
				String title = notice.title;

				if (!TextUtils.isEmpty(time)) {
					textTime.setText(time);
				}

				if (!TextUtils.isEmpty(content)) {
					spanUtils.setTextImageSpan(mActivity, textContent, content);
				}

				if (!TextUtils.isEmpty(title)) {
					textName.setText(title);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_view);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) findViewById(R.id.btnBack);
		textTime = (TextView) findViewById(R.id.textTime);
		textContent = (TextView) findViewById(R.id.textContent);
		textName = (TextView) findViewById(R.id.textName);
	}
	
	/**
	 * Compares the canonical class name, ignoring case, with the base activity of each task from
	 * getRunningTasks; passing Integer.MAX_VALUE asks for as many tasks as the system will return.
	 */
	protected Boolean isActivityRunning(Class activityClass) {
		ActivityManager activityManager = (ActivityManager) getBaseContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (activityClass.getCanonicalName().equalsIgnoreCase(
					task.baseActivity.getClassName()))
				return true;
		}

		return false;
	}
	
	/**
	 * When MainActivity is not the base of any running task it is started first, so closing this
	 * screen leads back into the app; in both cases this activity then finishes.
	 */
	public void exitActivity() {
		if (!isActivityRunning(MainActivity.class)) {
			Log.e(TAG, "mainActivity is not up");

			Intent intent = new Intent();
			intent.setClass(mActivity, MainActivity.class);
			mActivity.startActivity(intent);
		}
		mActivity.finish();
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View e) {
				exitActivity();
			}
		});
	}

	@Override
	public void ensureUi() {
		// A missing or empty id sends no request, so the screen keeps the layout's default text.
		id = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(id)) {
			new Api(callback, mApp).getNoticeView(id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it takes the same path as the back button instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
