/*
 * Shows one picture as a header row followed by its comments, loaded a page at a time. The
 * constructor keeps the picture and its numeric id, then starts the first load; asyncData requests
 * the comment page for that id, and callback puts the picture first in mDataList on init and
 * refresh, then the comments and a "more" marker when the page is full. Two more callbacks serve
 * the header's like button, which raises the shown count, and a comment's delete button, which
 * reloads the list through refresh() once the server answers. matchListItem draws the header,
 * comment and get-more rows by type.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.interact.PhotoViewActivity;
import com.selmerix.union.type.MessageResponse;
import com.selmerix.union.type.Picture;
import com.selmerix.union.type.PictureComment;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PictureViewListView extends MSListView {
	private final String TAG = "PictureViewListView";
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;
	private MainApplication mainApp;

	private int page = 1;

	Picture picture;
	int pictureID;

	public PictureViewListView(PullToRefreshListView lv, Activity activity,
			Picture p) {
		super(lv, activity);

		mainApp = ((FLActivity) activity).mApp;

		picture = p;
		// Integer.valueOf throws NumberFormatException when picture.id is not a plain integer, so
		// the constructor fails for such a picture and no load starts.
		pictureID = Integer.valueOf(picture.id);

		initListViewStart();
	}

	public void refresh() {
		refreshListViewStart();
	}

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {

			}
		};
		moreOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				getmoreListViewStart();
			}
		};
	}

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		Log.e(TAG, "matchListItem index:" + index);

		MSListViewItem LVItem = null;

		// The header row draws from the held picture field rather than obj; both refer to the same
		// object, which the callback puts at index 0.
		if (obj instanceof Picture) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_picture_view_title, itemOnClickListener);
			MSListViewParam param = new MSListViewParam(R.id.imageBanner,
					R.drawable.default_banner_bg, true);
			param.setImgAsync(true, mContext);
			param.setItemTag(picture.photo);
			// Tapping the banner opens the full photo and finishes this screen, so going back does
			// not return here.
			param.setOnclickLinstener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivity,
							PhotoViewActivity.class);
					intent.putExtra("intent.photourl", picture.photo);
					mActivity.startActivity(intent);
					mActivity.finish();
				}
			});
			LVItem.add(param);

			LVItem.add(new MSListViewParam(R.id.textNumber,
					picture.praise_sum, true));
			LVItem.add(new MSListViewParam(R.id.textName, picture.user_name,
					true));
			// Only the part before the first space is shown: "a b" gives "a". A create_time with
			// no space is shown whole.
			String[] times = picture.create_time.split(" ");
			LVItem.add(new MSListViewParam(R.id.textDate, times[0], true));

			// content is treated as HTML and shown as styled text.
			Spanned contentSpanned = Html.fromHtml(picture.content);
			
			MSListViewParam contentLVP = new MSListViewParam(R.id.textContent,
					contentSpanned, true);
			LVItem.add(contentLVP);

			MSListViewParam btnZan = new MSListViewParam(R.id.btnZan, "点赞",
					true);
			btnZan.setOnclickLinstener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// findViewById searches the whole activity, so it returns the first textNumber
					// view found; that label goes to the Api as its extra and is the one raised on
					// success.
					TextView textNumber = (TextView) mActivity
							.findViewById(R.id.textNumber);
					Api api = new Api(callbackForDoPraise, mainApp);
					api.setExtra(textNumber);
					api.doPraise(pictureID);
				}
			});
			LVItem.add(btnZan);
		} else if (obj instanceof PictureComment) {
			final PictureComment comment = (PictureComment) obj;
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_news_reply, itemOnClickListener);

			LVItem.add(new MSListViewParam(R.id.TextName, comment.name, true));

			String[] times = comment.create_time.split(" ");
			LVItem.add(new MSListViewParam(R.id.TextTime, times[0], true));

			// An is_owner of 0 gets the delete param with false and no handler; any other value
			// gets true, the comment id as tag and a confirm-then-delete handler.
			if (comment.is_owner == 0) {
				LVItem.add(new MSListViewParam(R.id.btnDelete, "删除", false));
			} else {
				MSListViewParam btnDeleteLVP = new MSListViewParam(
						R.id.btnDelete, "删除", true);
				// Integer.valueOf throws if comment.id is not numeric. The id rides on the view
				// tag and is read back in onClick, so the handler needs no captured comment.
				btnDeleteLVP.setItemTag(Integer.valueOf(comment.id));
				btnDeleteLVP.setOnclickLinstener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int comment_id = (Integer) v.getTag();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setTitle("确定要删除吗?");
						// Only the confirm button sends the delete request; cancel closes the
						// dialog and does nothing.
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												// The progress shown here is dismissed by
												// callbackForDelReply on both success and failure.
												showProgress();
												Api api = new Api(
														callbackForDelReply,
														mainApp);
												api.delphotoreply(comment_id);
											}
										});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {

											}
										});
						builder.show();
					}
				});

				LVItem.add(btnDeleteLVP);
			}

			LVItem.add(new MSListViewParam(R.id.textDesc, comment.content, true));

		} else if (obj.equals("more")) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_getmore, moreOnClickListener);
			LVItem.add(new MSListViewParam(R.id.list_item_getmore_title,
					"查看更多回复…", true));
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		showProgress();

		switch (actionType) {
		case 1: // init
			page = 1;
			break;
		case 2: // refresh
			page = 1;
			break;
		case 3: // get more
			page = page + 1;
			break;
		default:
			break;
		}

		Api api = new Api(callback, mainApp);
		// Each request carries the picture id with the page, so comments are fetched for this
		// picture only.
		api.photoReplyLists(pictureID, page, mPerpage);
	}

	CallBack callback = new CallBack() {
		public void onSuccess(String response) {
			Log.e(TAG, "CallBack onSuccess");

			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<PictureComment>>() {
			}.getType();

			ArrayList<PictureComment> items = null;
			try {
				items = gson.fromJson(response, myClass);
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
			}

			switch (actionType) {
			case 1:

				mLVIsList.clear();
				mDataList.clear();

				// The picture goes back to index 0 on every init and refresh, so the header is
				// always the first row and survives a reload. Even when the comments fail to
				// parse, the list still holds the header.
				mDataList.add(picture);

				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}

					if (items.size() >= mPerpage) {
						mDataList.add("more");
					}

				}

				initListViewFinish();

				break;

			case 2:

				mLVIsList.clear();
				mDataList.clear();

				mDataList.add(picture);

				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						mDataList.add(items.get(i));
					}

					if (items.size() >= mPerpage) {
						mDataList.add("more");
					}
				}

				refreshListViewFinish();

				break;

			case 3:

				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						// With the header at 0, inserting at size()-1 places new comments after
						// the earlier ones and before the marker.
						mDataList.add(mDataList.size() - 1, items.get(i));
					}
					if (items.size() < mPerpage) {
						mDataList.remove(mDataList.size() - 1);
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}

				getmoreListViewFinish();

				break;

			default:
				break;
			}

			actionType = 0;
			dismissProgress();
		}

		public void onFailure(String message) {

			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			actionType = 0;
			dismissProgress();

			Log.e("error", message);
			NotificationsUtil.ToastMessage(mContext, message);
		}

	};

	CallBack callbackForDoPraise = new CallBack() {
		public void onSuccess(String response) {
			NotificationsUtil.ToastMessage(mActivity, "点赞成功");

			TextView textNumber = (TextView) getExtra();
			String num = textNumber.getText().toString();
			// Integer.valueOf throws if the label is not a plain integer. "7" becomes "8" on the label
			// and in the held picture, so that the header keeps it when the list is rebuilt.
			int no = Integer.valueOf(num);
			picture.praise_sum = (no + 1) + "";
			textNumber.setText(picture.praise_sum);

		}

		public void onFailure(String message) {
			super.onFailure(message);
			NotificationsUtil.ToastMessage(mActivity, message);
		}

	};

	CallBack callbackForDelReply = new CallBack() {
		public void onSuccess(String response) {
			dismissProgress();
			Gson gson = new Gson();
			MessageResponse message = null;
			try {
				message = gson.fromJson(response, MessageResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// A toast appears only when the answer parses and its toString is not empty; refresh()
			// runs either way, reloading from page 1.
			if (message != null && !TextUtils.isEmpty(message.toString())) {
				NotificationsUtil.ToastMessage(mActivity, message.toString());
			}

			refresh();
		}

		public void onFailure(String message) {
			super.onFailure(message);
			NotificationsUtil.ToastMessage(mActivity, message);
			dismissProgress();
		}

	};

}
