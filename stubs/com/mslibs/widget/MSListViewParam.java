// Replacement, written from its callers, for the in-house mslibs library: what one view of a row shows.
package com.mslibs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MSListViewParam {

	int mViewId;
	private Object mData;
	private boolean mVisible;
	private boolean mImgAsync;
	private Context mImgContext;
	private Object mItemTag;
	private View.OnClickListener mListener;

	// data: text (String/Spanned) for a TextView; an int is an image resource (placeholder) or a number to show.
	public MSListViewParam(int viewId, Object data, boolean visible) {
		mViewId = viewId;
		mData = data;
		mVisible = visible;
	}

	// With a URL as item tag, the image is loaded from it.
	public void setImgAsync(boolean async, Context context) {
		mImgAsync = async;
		mImgContext = context;
	}

	public void setItemTag(Object tag) {
		mItemTag = tag;
	}

	public void setOnclickLinstener(View.OnClickListener listener) {
		mListener = listener;
	}

	void apply(View v) {
		v.setVisibility(mVisible ? View.VISIBLE : View.GONE);
		if (mData instanceof CharSequence) {
			if (v instanceof TextView) {
				((TextView) v).setText((CharSequence) mData);
			}
		} else if (mData instanceof Integer) {
			int value = (Integer) mData;
			if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				if (mImgAsync && mItemTag instanceof String && !TextUtils.isEmpty((String) mItemTag)) {
					Picasso.with(mImgContext).load((String) mItemTag).placeholder(value).into(iv);
				} else {
					iv.setImageResource(value);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setText(String.valueOf(value));
			}
		}
		if (mItemTag != null) {
			v.setTag(mItemTag);
		}
		if (mListener != null) {
			v.setOnClickListener(mListener);
		}
	}
}
