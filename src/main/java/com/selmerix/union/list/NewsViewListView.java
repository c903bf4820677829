/*
 * Shows one News article followed by its comments, with a trailing get-more row while more
 * comments may exist. mDataList holds mixed types: position 0 is always the News passed in, then
 * come NewsComment objects, then optionally the String "more". matchListItem and inGetView pick a
 * layout by each element's type. asyncData requests one page of replies for news.id, and callback
 * rebuilds or extends the list around the News row and the "more" sentinel. Deleting a comment
 * whose is_owner is not 0 goes through a confirmation dialog, Api.delNewsReply and
 * callbackForDelReply, which then reloads the list.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.type.News;
import com.selmerix.union.type.NewsComment;
import com.selmerix.union.utils.spanUtils;
import com.selmerix.union.widget.FLActivity;
import com.selmerix.union.widget.MyImageGetter;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewsViewListView extends MSListView {
	private final String TAG = "NewsViewListView";

	private MainApplication mainApp;
	News news;
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private int page = 1;

	public NewsViewListView(PullToRefreshListView lv, Activity activity, News n) {
		super(lv, activity);

		// 获取app到成员变量
		this.mainApp = ((FLActivity) activity).mApp;
		
		// news is stored before initListViewStart because asyncData reads news.id and callback
		// puts news at position 0 of every rebuilt list.
		this.news = n;
		
		// 开始初始化列表
		this.initListViewStart();
	}

	public void refresh() {
		this.refreshListViewStart();
	}

	@Override
	public void ensureUi() {
		// 这里可以单独设置每页要取多少条数据
		this.mPerpage = 10;

		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};

		// 点击加载更多的按钮
		moreOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 开始加载更多
				getmoreListViewStart();
			}
		};
	}
	
	@Override
	public void inGetView(View convertView, int position) {
		// The base view setup runs first, and then the WebView is filled. news.content is read
		// from the field, which is the same object as the News element at this position, since
		// callback adds only that one News.
		super.inGetView(convertView, position);
		
		// Only the News row has a WebView. It shows the article body wrapped by getHtmlData so it
		// fits the screen width, given as it is, so a '%' or '#' in it is not read as URL syntax.
		if(mDataList.get(position) instanceof News)
		{			
			 WebView webview = (WebView)convertView.findViewById(R.id.webview);  
			 webview.getSettings().setUseWideViewPort(true);
			 webview.loadDataWithBaseURL(null, getHtmlData(news.content), "text/html", "utf-8", null);  
		}
	}

	@Override
	public MSListViewItem matchListItem(Object one, int position) {
		Log.e(TAG, "matchListItem:"+position);

		// The element's type chooses the layout. News gets the title row with no click listener,
		// and its body is turned into a Spanned with images through MyImageGetter. NewsComment
		// gets a reply row. Anything else, in practice the "more" String that callback appends,
		// gets the get-more row, whose click calls getmoreListViewStart.
		if (one instanceof News) {
			// 实例化
			MSListViewItem LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_news_title, null);

			// 设置TextView
			LVItem.add(new MSListViewParam(R.id.textTitle, news.title, true));
			
			// 带图文字
			MyImageGetter imgGetter = new MyImageGetter(mContext, mListViewPTR);
			Spanned sp = spanUtils.getImageSpan(mActivity, imgGetter, news.content);
			
			// 文字内容
			LVItem.add(new MSListViewParam(R.id.textContent, sp, false));

			// 时间
			LVItem.add(new MSListViewParam(R.id.textTime, news.create_time, true));
			
			// 异步读图
			if (news.cover == null || news.cover.length() == 0) {
				// A null or empty cover gets only the default banner drawable. Otherwise the else
				// branch gives the same drawable, marks the param async and tags it with the cover
				// string.
				LVItem.add(new MSListViewParam(R.id.imageCover, R.drawable.default_banner_bg, false));
			} 
			else {
				MSListViewParam imageCover = new MSListViewParam(R.id.imageCover, R.drawable.default_banner_bg, true);
				imageCover.setImgAsync(true, mContext);
				imageCover.setItemTag(news.cover);
				LVItem.add(imageCover);
			}
			
			return LVItem;
		}
		else if(one instanceof NewsComment)
		{
			NewsComment comment = (NewsComment)one;
			
			// 实例化
			MSListViewItem LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_news_reply, null);

			//用户名
			LVItem.add(new MSListViewParam(R.id.TextName, comment.name, true));
			
			//时间
			String[] times = comment.create_time.split(" ");
			// Only the text before the first space is shown, so "A B" becomes "A". A value with no
			// space is shown whole, and a null create_time throws NullPointerException.
			LVItem.add(new MSListViewParam(R.id.TextTime, times[0], true));
			
			//删除
			if(comment.is_owner == 0){
				// When is_owner is 0, the button gets no tag or listener. Any other value attaches
				// the comment id and the delete confirmation.
				LVItem.add(new MSListViewParam(R.id.btnDelete, "删除", false));
			}
			else{
				MSListViewParam btnDeleteLVP = new MSListViewParam(R.id.btnDelete, "删除", true);
				// The comment id is stored as an Integer tag so that onClick can read it back from
				// the clicked view.
				btnDeleteLVP.setItemTag(Integer.valueOf(comment.id));
				btnDeleteLVP.setOnclickLinstener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is copied to a final local so the dialog's positive-button
						// listener can capture it. That listener shows progress, which
						// callbackForDelReply later hides.
						final int comment_id = (Integer)v.getTag();
						//首先确认是否删除
				        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				        builder.setTitle("删除评论会扣除己获得的积分, 确定要删除吗?");
				        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int whichButton) {
				        	//等待
				        	showProgress();
				        	//发起请求
				        	new Api(callbackForDelReply, mainApp).delNewsReply(comment_id);
				          }
				        });
				        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int whichButton) {

				          }
				        });
				        builder.show();
					}
				});
				LVItem.add(btnDeleteLVP);
			}
			
			//内容
			LVItem.add(new MSListViewParam(R.id.textDesc, comment.content, true));
			
			// 返回
			return LVItem;
		} 
		else 
		{
			// 实例化
			MSListViewItem LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_getmore, moreOnClickListener);

			// 设置TextView
			LVItem.add(new MSListViewParam(R.id.list_item_getmore_title, "查看更多回复…", true));

			// 返回
			return LVItem;
		}
	}

	CallBack callback = new CallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String obj) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(obj);
			Gson gson = new Gson();
			// 通过 TypeToken 将需要转化成的类转换成Type
			Type myClass = new TypeToken<ArrayList<NewsComment>>() {
			}.getType();
			// 将Type以参数的形式传入
			ArrayList<NewsComment> newsList = null;
			try {
				newsList = gson.fromJson(obj, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			int i = 0;
			switch (actionType) {
			case 1:
				// 初始化
				mLVIsList.clear();
				mDataList.clear();
				// News always takes position 0, even when the reply does not parse, so the article
				// stays visible with no comments under it.
				mDataList.add(news);
				if (newsList != null) {
					for (i = 0; i < newsList.size(); i++) {
						mDataList.add(newsList.get(i));
					}

					// A full page of 10 or more comments suggests there may be another, so the
					// "more" sentinel is appended. With exactly 10 comments in total the sentinel
					// still appears; the next get-more then returns none and removes it.
					if (newsList.size() >= mPerpage) {
						// 可能还有更多，添加一个空的加载更多item
						mDataList.add("more");
					}
				}
				initListViewFinish();
				break;
			case 2:
				// 刷新
				mLVIsList.clear();
				mDataList.clear();
				mDataList.add(news);
				if (newsList != null) {
					for (i = 0; i < newsList.size(); i++) {
						mDataList.add(newsList.get(i));
					}

					if (newsList.size() >= mPerpage) {
						// 可能还有更多，添加一个空的加载更多item
						mDataList.add("more");
					}
				}
				refreshListViewFinish();
				break;
			case 3:
				// 加载更多
				if (newsList != null) {
					for (i = 0; i < newsList.size(); i++) {
						// Each comment goes in at size() - 1, just before the last element, which
						// is the "more" row. Example: [news, c1..c10, more] has size 12. Four new
						// comments land at indices 11, 12, 13 and 14, giving size 16 with "more"
						// still last. Then 4 < 10 removes the last element, the sentinel, leaving
						// size 15.
						mDataList.add(mDataList.size() - 1, newsList.get(i));
					}

					// 在最后在删除
					if (newsList.size() < mPerpage) {
						// 验证返回的条数小于要求条数，去掉加载更多的item
						mDataList.remove(mDataList.size() - 1);
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}
				getmoreListViewFinish();
				break;
			}

			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String errMsg) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			actionType = 0;
			dismissProgress();

			Log.e("error", errMsg);
			NotificationsUtil.ToastMessage(mContext, errMsg);
		}
	};
	
	/**
	 * 删除回复回调
	 */
	CallBack callbackForDelReply = new CallBack() {
		@Override
		public void onSuccess(String obj) {
			// Progress is hidden first because it was shown when the delete was confirmed. The
			// toast appears only when the parsed MessageResponse has non-empty text, but the list
			// is refreshed whatever the reply contains.
			dismissProgress();

			Gson gson = new Gson();
			MessageResponse message = null;
			try {
				message = gson.fromJson(obj, MessageResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if(message != null && !TextUtils.isEmpty(message.toString())) 
			{
				NotificationsUtil.ToastMessage(mActivity, message.toString());
			}
			//成功，刷新一下页面
			refresh();
		}

		@Override
		public void onFailure(String errMsg) {
			super.onFailure(errMsg);
			
			NotificationsUtil.ToastMessage(mActivity, errMsg);
			dismissProgress();
		}
	};

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");

		showProgress();

		switch (actionType)
		{
		case 1: // 第一次加载
			page = 1;
			break;
		case 2: // 刷新
			page = 1;
			break;
		case 3: // 加载更多
			// With page 2 loaded, get-more requests page 3 of mPerpage replies for news.id. If
			// that fails or does not parse, callback lowers page back to 2.
			page++;
			break;
		}

		// 请注意这里的数调用方法
		new Api(callback, mainApp).getNewsReplies(news.id, page, mPerpage);
	}
	
	/**
	 * Wraps bodyHTML in a minimal page. The viewport meta tag sets the width to the device width,
	 * an initial scale of 1 and no user zoom. The style caps every img at 100% of the width with
	 * auto height, so images keep their aspect ratio. bodyHTML is inserted unescaped, and a null
	 * bodyHTML becomes the text "null".
	 */
	public static String getHtmlData(String bodyHTML) {  
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";  
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";  
    }  
}
