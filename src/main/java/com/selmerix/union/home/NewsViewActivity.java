/*
 * Shows one news item with its replies and lets the user post a reply. onCreate reads the news id
 * from the launching intent, binds the views and listeners, and then requests the news.
 * callbackForNews parses the JSON into a News object and builds the list view around it.
 * callbackForSubmitReply shows the server message, re-enables the reply button, clears the input
 * and asks that list to refresh. Both requests use news_id, and mNewsListView exists only after
 * the first load parses.
 */
package com.selmerix.union.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.list.NewsViewListView;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.type.News;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.CActivity;

public class NewsViewActivity extends FLActivity {

	private Button btnBack;
	EditText editContent;
	Button btnReply;
	
	PullToRefreshListView listviewNewsView;
	private News news;
	private int news_id;

	NewsViewListView mNewsListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_news_view);
		
		String id = mActivity.getIntent().getStringExtra("id");
		// The id extra must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException when it is missing or not numeric.
		news_id = Integer.valueOf(id);
		
		linkUiVar();
		
		bindListener();
		
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		
		btnBack = (Button)findViewById(R.id.btnBack);
		editContent = (EditText)findViewById(R.id.editContent);
		btnReply = (Button)findViewById(R.id.btnReply);
		
		listviewNewsView = (PullToRefreshListView)findViewById(R.id.listviewNewsView);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		btnReply.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				String content = editContent.getText().toString();
				// Input of only spaces is not empty here, so it is sent as it is.
				if (content.isEmpty() || content.length() == 0) {
					((CActivity)mActivity).showMessage("请输入回复内容");
				} else {
					// Disabling the button stops a second tap from sending a duplicate reply until
					// one of the reply callbacks enables it again.
					btnReply.setEnabled(false);
					showProgress();
					Api api = new Api(callbackForSubmitReply, mApp);
					api.newsReply(news_id, content);
				}
			}
		});
		
	}

	@Override
	public void ensureUi() {
		showProgress();
		Api api = new Api(callbackForNews, mApp);
		api.getNewsview(news_id);
	}
	
	
	CallBack callbackForNews = new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			
			Gson gson = new Gson();
			
			try {
				// On a parse error the exception is only printed, so the list is not built and
				// mNewsListView stays null, but the progress indicator is still dismissed.
				news = gson.fromJson(response, News.class);
				mNewsListView = new NewsViewListView(listviewNewsView, mActivity, news);
				// The hint promises the points for a first reply, so a point value of 5 shows as a
				// reward of 5 points.
				editContent.setHint("首次回复奖励" + news.point + "积分");
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			dismissProgress();
		}
		
		@Override
		public void onFailure(String message) {
			dismissProgress();
			Log.e("error", message);
			NotificationsUtil.ToastMessage(mContext, message);
		}
	};
	
	CallBack callbackForSubmitReply = new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			MessageResponse message = null;
			try {
				message = gson.fromJson(response, MessageResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			// The toast shows the parsed response's string form and is skipped when parsing failed
			// or that text is empty.
			if (message != null && !TextUtils.isEmpty(message.toString())) {
				NotificationsUtil.ToastMessage(mActivity, message.toString());
			}
			
			if (btnReply != null) {
				btnReply.setEnabled(true);
			}
			if (editContent != null) {
				editContent.setText("");
			}
			
			showProgress();
			// This guard covers a reply that succeeds before the news load has built the list.
			if (mNewsListView != null) {
				mNewsListView.refresh();
			}
		}
		
		@Override
		public void onFailure(String message) {
			dismissProgress();
			NotificationsUtil.ToastMessage(mActivity, message);
			if (btnReply != null) {
				btnReply.setEnabled(true);
			}
		}
	};

}
