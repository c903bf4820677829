/*
 * A compound view that inflates a pager and a dot indicator. update() must be called with the
 * hosting activity before any banner appears: it stores the activity and sends the banner request.
 * Each answer is parsed into HomeBanner items, each item becomes a page through BannerPagerItem,
 * and a new adapter replaces the old one. A page-change listener set in the constructor keeps the
 * indicator's index in step with swipes.
 */
package com.selmerix.union.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.union.MainApplication;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.HomeBanner;
import com.mslibs.api.CallBack;
import com.mslibs.widget.PagerIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Home banner: one page per banner from home/banners, with a dot indicator.
 */
public class BannerLayout extends LinearLayout {

	private String TAG = "BannerLayout";

	ViewPager viewPager;
	PagerIndicator pagerIndicator;
	Activity mActivity;

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_banner_layout, this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerIndicator = (PagerIndicator) findViewById(R.id.pagerIndicator);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The indicator follows every page change, whether it comes from a swipe or from
				// code.
				pagerIndicator.setPagerIndex(position);
			}
		});
	}

	public void update(Activity activity) {
		// mActivity must be set before the answer arrives, because callback passes it to every
		// BannerPagerItem.
		mActivity = activity;
		pagerIndicator.update(activity);
		// This assumes the activity's application is a MainApplication; any other type throws
		// ClassCastException.
		new Api(callback, (MainApplication) activity.getApplication()).getBannars(1, 10);
	}

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Type myClass = new TypeToken<ArrayList<HomeBanner>>() {
			}.getType();
			ArrayList<HomeBanner> items = null;
			try {
				// A parse error leaves items null, which gives an empty pager and a count of zero
				// instead of keeping the old pages.
				items = new Gson().fromJson(response, myClass);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Each answer replaces all pages, so a second update does not add to them.
			ArrayList<View> views = new ArrayList<View>();
			if (items != null) {
				for (HomeBanner banner : items) {
					BannerPagerItem item = new BannerPagerItem(mActivity, getContext());
					item.reload(banner);
					views.add(item.getView());
				}
			}
			viewPager.setAdapter(new BannerAdapter(views));
			// Count and index are reset after the new adapter is set, so the dots match the new
			// pages and start at the first one.
			pagerIndicator.setPagerCount(views.size());
			pagerIndicator.setPagerIndex(0);
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			Log.e(TAG, "message:" + message);
		}
	};

	private class BannerAdapter extends PagerAdapter {

		private ArrayList<View> mViews;

		BannerAdapter(ArrayList<View> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so a view matches only the object that
			// instantiateItem returned for it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The views stay in the list for the adapter's whole life and are only attached and
			// detached, so a page keeps its built content when it scrolls back in.
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
