/*
 * Shows a paged pull-to-refresh list of either skills or events, chosen by type. asyncData sets
 * the page from actionType and sends one Api request. The answer goes to callback for skills or to
 * eventCallback for events; each parses a JSON array with Gson and fills mDataList. After a full
 * page a "more" string is appended, and matchListItem turns it into a get-more row whose click
 * runs getmoreListViewStart. asyncData and the callbacks share page and actionType, so a get-more
 * that fails or does not parse steps page back by one.
 */
package com.selmerix.union.list;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.interact.EventViewActivity;
import com.selmerix.union.interact.SkillsViewActivity;
import com.selmerix.union.type.InteractEvent;
import com.selmerix.union.type.Skills;
import com.selmerix.union.utils.Validate;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.mslibs.widget.MSListView;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSListViewParam;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 互动 ListView
 * 
 */
public class InteractListview extends MSListView {
	private final String TAG = "InteractListview";
	/**
	 * Given to every data row, but its body is empty, so taps are handled by the listeners that
	 * matchListItem sets on the inner layouts.
	 */
	private View.OnClickListener itemOnClickListener;
	private View.OnClickListener moreOnClickListener;

	private MainApplication mainApp;
	/**
	 * The 1-based page number sent to Api. It is reset to 1 on init or refresh, raised by one for
	 * each get-more, and lowered again when that get-more fails.
	 */
	private int page = 1;

	/**
	 * type 1 查询技能列表，2、3、4 分别按分类 1、2、3 查询活动
	 * */
	private int type = 2;

	// 构造
	public InteractListview(PullToRefreshListView lv, Activity activity, int type) {
		super(lv, activity);
		// The activity must be an FLActivity, or this cast throws ClassCastException.
		mainApp = ((FLActivity) activity).mApp;
		// This must be set before the initialisation call below, because the first request reads
		// type to pick its endpoint.
		this.type = type;

		// 启动初始化
		initListViewStart();
	}

	public void refresh() {
		refreshListViewStart();
	}

	/**
	 * 不同类型活动搜索
	 * */
	public void searchbytype(int type) {
		// The type changes first and then the list refreshes, so page restarts at 1 and the new
		// results replace the old rows. A type outside 1 to 4 sends no request.
		this.type = type;
		refreshListViewStart();
	}

	@Override
	public void ensureUi() {
		// Set before super.ensureUi. It is the page size sent to Api and also the threshold that
		// decides whether a "more" row is added.
		mPerpage = 10;
		super.ensureUi();

		// 列表项点击
		itemOnClickListener = new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {

			}
		};

		// 更多点击
		moreOnClickListener = new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				getmoreListViewStart();
			}
		};

	}

	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		MSListViewItem LVItem;
		// Dispatch goes by element class: a Skills row, an InteractEvent row, or otherwise the
		// "more" string as a get-more row.
		if (obj instanceof Skills) {
			// 匹配数据来源并添加到界面相应的视图中
			final Skills skills = (Skills) obj;
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_event, itemOnClickListener);

			// Skills and events share list_item_event. The skills branch hides the event block and
			// shows the skills block, and the event branch does the reverse.
			LVItem.add(new MSListViewParam(R.id.llayoutEvent, "", false));

			LVItem.add(new MSListViewParam(R.id.llauoutSkills, "", true));

			LVItem.add(new MSListViewParam(R.id.textCompany, skills.getCompany(), true));
			LVItem.add(new MSListViewParam(R.id.textCategory, skills.getCategory(), true));
			LVItem.add(new MSListViewParam(R.id.textSkillsName, skills.skill_name, true));
			LVItem.add(new MSListViewParam(R.id.textApplyName, skills.name, true));

			// Status "0", "1" and "2" map to a label. Any other status, including null, leaves
			// tempParam null, and that null is passed to add.
			MSListViewParam tempParam = null;
			if ("0".equals(skills.status)) {
				tempParam = new MSListViewParam(R.id.textJudge, "未评定", true);
			} else if ("1".equals(skills.status)) {
				tempParam = new MSListViewParam(R.id.textJudge, "未认证", true);
			} else if ("2".equals(skills.status)) {
				tempParam = new MSListViewParam(R.id.textJudge, "已认证", true);
			}

			LVItem.add(tempParam);

			// A second param for the skills block carries the click listener. It opens
			// SkillsViewActivity and maps message to the "title" extra and intro to the "content"
			// extra.
			MSListViewParam lp = new MSListViewParam(R.id.llauoutSkills, "", true);
			lp.setOnclickLinstener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 查看 技能详情
					Intent intent = new Intent();
					intent.putExtra("id", skills.id);
					intent.putExtra("name", skills.name);
					intent.putExtra("title", skills.message);
					intent.putExtra("content", skills.intro);
					intent.putExtra("status", skills.status);
					intent.putExtra("witness", skills.witness);
					intent.setClass(mActivity, SkillsViewActivity.class);
					mActivity.startActivity(intent);
				}
			});
			LVItem.add(lp);

		} else if (obj instanceof InteractEvent) {
			// 匹配数据来源并添加到界面相应的视图中
			final InteractEvent interactEvent = (InteractEvent) obj;
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_event, itemOnClickListener);
			LVItem.add(new MSListViewParam(R.id.llayoutEvent, "", true));

			LVItem.add(new MSListViewParam(R.id.llauoutSkills, "", false));

			// The image loads asynchronously, with default_img_bg shown until then, and
			// scroll_banner is attached as the item tag.
			MSListViewParam imageIcon = new MSListViewParam(R.id.imageIcon, R.drawable.default_img_bg, true);
			imageIcon.setImgAsync(true, mContext);
			imageIcon.setItemTag(interactEvent.scroll_banner);
			LVItem.add(imageIcon);

			LVItem.add(new MSListViewParam(R.id.textName, interactEvent.title, true));

			LVItem.add(new MSListViewParam(R.id.textDate, Validate.timeToString(interactEvent.end_time), true));

			MSListViewParam tempParam;
			long currentTimeMillis = System.currentTimeMillis();

			// end_time is in seconds, so it is multiplied by 1000 before being compared with the
			// millisecond clock. For example, end_time "1000" gives 1,000,000 ms, which is before
			// now, so "已过期" is shown. A null or non-numeric end_time makes Long.valueOf throw
			// NumberFormatException.
			if ((Long.valueOf(interactEvent.end_time) * 1000) < currentTimeMillis) {
				tempParam = new MSListViewParam(R.id.textOver, "已过期", true);
			} else {
				// Running events still add textOver, but with false so the label is not shown.
				tempParam = new MSListViewParam(R.id.textOver, "正在进行", false);
			}

			LVItem.add(tempParam);

			MSListViewParam lp = new MSListViewParam(R.id.llayoutEvent, "", true);
			lp.setOnclickLinstener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 查看 活动详情
					Intent intent = new Intent();
					intent.putExtra("id", interactEvent.id);
					intent.setClass(mActivity, EventViewActivity.class);
					mActivity.startActivity(intent);
				}
			});
			LVItem.add(lp);

		} else {
			// Any non-data element, in practice the "more" marker, becomes the get-more row that
			// is wired to moreOnClickListener.
			LVItem = new MSListViewItem(position, mActivity, R.layout.list_item_getmore, moreOnClickListener);
			LVItem.add(new MSListViewParam(R.id.list_item_getmore_title, "查看更多…", true));
		}

		return LVItem;
	}

	@Override
	public void asyncData() {
		Log.e(TAG, "asyncData");
		// 显示正在处理进度条
		showProgress();

		// Both init (1) and refresh (2) restart at page 1, and get-more (3) moves on one page. Any
		// other value sends the current page again.
		switch (actionType) {
		case 1: // 初始化
			page = 1;
			break;
		case 2: // 刷新
			page = 1;
			break;
		case 3: // 更多
			page++;
			break;
		default:
			break;
		}

		// Type 1 loads skills through callback. Types 2 to 4 load event categories 1 to 3 through
		// eventCallback. Any other type sends no request.
		if (type == 1) {
			new Api(callback, mainApp).getSkills(page, mPerpage);

		} else if (type == 2) {
			// The event category is type minus one: type 2 asks for category 1.
			new Api(eventCallback, mainApp).getEventByCategory(1, page, mPerpage);

		} else if (type == 3) {
			new Api(eventCallback, mainApp).getEventByCategory(2, page, mPerpage);
		} else if (type == 4) {
			new Api(eventCallback, mainApp).getEventByCategory(3, page, mPerpage);
		}
	}

	/**
	 * Handles skills answers. It reads actionType again, so that field must still hold the value
	 * it had when asyncData sent the request.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(result);

			// 解析返回数据
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<Skills>>() {
			}.getType();
			ArrayList<Skills> data = null;

			try {
				// On JsonSyntaxException data stays null. Init and refresh then leave the list
				// cleared and empty, and get-more lowers page.
				data = gson.fromJson(result, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			switch (actionType) {
			case 1:
				// 清空全部列表数据和名称列表数据
				mLVIsList.clear();
				mDataList.clear();

				// 添加请求回来的数据
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
					// A full page means more may follow. For example, 10 items give 11 entries,
					// the last being "more". 7 items get no marker. A last page that happens to be
					// exactly full still gets one, and the next get-more returns fewer items and
					// removes it.
					if (data.size() >= mPerpage) {
						mDataList.add("more");
					}
				}

				// 初始化完成刷新
				initListViewFinish();
				break;

			case 2:
				// 清空列表数据和名称列表数据
				mLVIsList.clear();
				mDataList.clear();

				// 添加请求回来的数据

				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
					if (data.size() >= mPerpage) {
						mDataList.add("more");
					}
				}

				// 刷新列表完成
				refreshListViewFinish();
				break;

			case 3:
				if (data != null) {
					// 添加请求回来的数据
					for (int i = 0; i < data.size(); i++) {
						// Each item is inserted before the last entry, the "more" marker, so page
						// order is kept and the marker stays last. Starting from [a..j, more], k
						// lands at index 10 and the marker moves to 11.
						mDataList.add(mDataList.size() - 1, data.get(i));
					}
					// a short page is the last one: the "more" marker goes
					if (data.size() < mPerpage) {
						mDataList.remove(mDataList.size() - 1);
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}

				// 更多完成刷新
				getmoreListViewFinish();
				break;

			default:
				break;
			}
			// Reset after every branch. The switches here and in asyncData treat 0 as no action.
			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String error) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			// 结束操作
			actionType = 0;
			dismissProgress();

			Log.e("error", error);

			// 提示用户
			NotificationsUtil.ToastMessage(mContext, error);
		}
	};

	/**
	 * Same flow as callback, but it parses InteractEvent arrays for all three event categories.
	 */
	CallBack eventCallback = new CallBack() {
		@Override
		public void onSuccess(String result) {
			Log.e(TAG, "CallBack onSuccess");

			System.out.println(result);

			// 解析返回数据
			Gson gson = new Gson();
			Type myClass = new TypeToken<ArrayList<InteractEvent>>() {
			}.getType();
			ArrayList<InteractEvent> data = null;

			try {
				data = gson.fromJson(result, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			switch (actionType) {
			case 1:
				// 清空全部列表数据和名称列表数据
				mLVIsList.clear();
				mDataList.clear();

				// 添加请求回来的数据
				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
					if (data.size() >= mPerpage) {
						mDataList.add("more");
					}
				}

				// 初始化完成刷新
				initListViewFinish();
				break;

			case 2:
				// 清空列表数据和名称列表数据
				mLVIsList.clear();
				mDataList.clear();

				// 添加请求回来的数据

				if (data != null) {
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(data.get(i));
					}
					if (data.size() >= mPerpage) {
						mDataList.add("more");
					}
				}

				// 刷新列表完成
				refreshListViewFinish();
				break;

			case 3:
				if (data != null) {
					// 添加请求回来的数据
					for (int i = 0; i < data.size(); i++) {
						mDataList.add(mDataList.size() - 1, data.get(i));
					}
					if (data.size() < mPerpage) {
						mDataList.remove(mDataList.size() - 1);
					}
				} else {
					// an answer that does not parse: the next get-more asks for this page again
					page--;
				}

				// 更多完成刷新
				getmoreListViewFinish();
				break;

			default:
				break;
			}
			actionType = 0;
			dismissProgress();
		}

		@Override
		public void onFailure(String error) {
			// a failed get-more asks for the same page again
			if (actionType == 3) {
				page--;
			}
			// 结束操作
			actionType = 0;
			dismissProgress();

			Log.e("error", error);

			// 提示用户
			NotificationsUtil.ToastMessage(mContext, error);
		}
	};
}
