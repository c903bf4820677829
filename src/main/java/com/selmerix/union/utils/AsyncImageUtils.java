/*
 * Loads a remote image into an ImageView through one of two image libraries. The placeholder
 * resource shows while loading, and only the placeholder shows when the URL is null or empty.
 */
package com.selmerix.union.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.squareup.picasso.Picasso;

public class AsyncImageUtils {

	// An empty url shows the placeholder only.
	public static void setImagePicasso(Context context, ImageView imageView, String url, int res) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(res);
			return;
		}
		Picasso.with(context).load(url).placeholder(res).into(imageView);
	}

	public static void setImage(ImageView imageView, String url, int res) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(res);
			return;
		}
		// Same empty-URL rule as setImagePicasso, but loading goes through UrlImageViewHelper with
		// res as the fallback drawable.
		UrlImageViewHelper.setUrlDrawable(imageView, url, res);
	}
}
