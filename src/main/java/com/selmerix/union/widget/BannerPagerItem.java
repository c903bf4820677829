/*
 * Shows one HomeBanner as a pager page: its title, plus its banner image loaded through Picasso
 * with a default placeholder. The constructor inflates the layout and links the views, which
 * reload(Object) needs. reload(Object) stores the banner, attaches the click handler and fills the
 * views. Tapping the image opens a screen chosen by the banner's type, passing the banner id.
 */
package com.selmerix.union.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.union.R;
import com.selmerix.union.home.NewsViewActivity;
import com.selmerix.union.home.PollActivity;
import com.selmerix.union.home.QuestionActivity;
import com.selmerix.union.interact.EventViewActivity;
import com.selmerix.union.type.HomeBanner;
import com.selmerix.union.utils.AsyncImageUtils;
import com.mslibs.widget.CPagerItem;

public class BannerPagerItem extends CPagerItem {
	private String TAG = "BannerPagerItem";

	public BannerPagerItem(Activity activity, Context context) {
		super(activity, context);
		setContentView(R.layout.widget_banner_item);
		linkUiVar();
	}

	ImageView imgBanner;
	TextView textBannerTitle;

	@Override
	public void linkUiVar() {
		imgBanner = (ImageView) findViewById(R.id.imgBanner);
		textBannerTitle = (TextView) findViewById(R.id.textBannerTitle);
	}

	@Override
	public void bindListener() {
		imgBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeBanner item = (HomeBanner) data;
				// Both type and id must be positive. Types 1 to 5 open topic, poll, news, event
				// and business event screens, and any other type does nothing.
				if (item.getType() > 0 && item.getId() > 0) {
					Intent intent;
					switch (item.getType()) {
					case 1:
						// 话题
						intent = new Intent();
						intent.setClass(mActivity, QuestionActivity.class);
						intent.putExtra("id", item.id);
						mActivity.startActivity(intent);
						break;
					case 2:
						// 投票
						intent = new Intent();
						intent.setClass(mActivity, PollActivity.class);
						intent.putExtra("id", item.id);
						mActivity.startActivity(intent);
						break;
					case 3:
						// 新闻
						intent = new Intent();
						intent.setClass(mActivity, NewsViewActivity.class);
						intent.putExtra("id", item.id);
						mActivity.startActivity(intent);
						break;
					case 4:
						// 活动
						intent = new Intent();
						intent.setClass(mActivity, EventViewActivity.class);
						intent.putExtra("id", item.id);
						mActivity.startActivity(intent);
						break;
					case 5:
						// 活动
						intent = new Intent();
						intent.setClass(mActivity,
								com.selmerix.union.business.EventViewActivity.class);
						intent.putExtra("id", item.id);
						mActivity.startActivity(intent);
						break;
					}
				}
			}
		});
	}

	/**
	 * Holds whatever was passed to reload; the click handler and ensureUi cast it to HomeBanner,
	 * so any other type throws ClassCastException.
	 */
	private Object data;

	public void reload(Object d) {
		data = d;
		bindListener();
		ensureUi();
	}

	@Override
	public void ensureUi() {
		HomeBanner item = (HomeBanner) data;
		textBannerTitle.setText(item.title);
		AsyncImageUtils.setImagePicasso(mContext, imgBanner, item.scroll_banner,
				R.drawable.default_banner_bg);
	}

	/**
	 * The no-argument reload does nothing; only reload(Object) refreshes the page.
	 */
	@Override
	public void reload() {

	}

}
