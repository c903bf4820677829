/*
 * Turns HTML text into a Spanned in which each inline image is loaded through MyImageGetter and
 * opens a full-size photo screen when tapped. setTextImageSpan builds the getter around the target
 * TextView, calls getImageSpan and then installs LinkMovementMethod, without which the
 * ClickableSpans would get no taps.
 */
package com.selmerix.union.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.selmerix.union.interact.PhotoViewActivity;
import com.selmerix.union.widget.MyImageGetter;

public class spanUtils {

	public static void setTextImageSpan(Activity  mActivity, TextView textview, String content) {
		
		MyImageGetter imageGetter  = new MyImageGetter(mActivity.getBaseContext(),textview);
		Spanned s=getImageSpan(mActivity,imageGetter, content);
		textview.setText(s);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 图片获取span,点击图片打开大图
	 */
	public static Spanned getImageSpan(final Activity  mActivity, MyImageGetter imageGetter, String content) {
		Spanned htmlSpan = Html.fromHtml(content, imageGetter, null);
		
		// A mutable copy is needed because spaces are inserted and click spans are added below.
		SpannableStringBuilder s = new SpannableStringBuilder(htmlSpan);
		
		// Make each image span clickable
		ImageSpan[] image_spans = s.getSpans(0, s.length(), ImageSpan.class);
		for (final ImageSpan span : image_spans) {
			final String image_src = span.getSource(); // url string in the <img> tag

			// Positions are read fresh for each span, so earlier insertions do not shift this
			// range.
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			 
			// Two spaces are inserted after the image. Start and end were read first, so the click
			// range below still covers only the image.
			s.insert(end, "  ");
	 
			// Create and set the new clickable span
			ClickableSpan click_span = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mActivity,PhotoViewActivity.class);
					// The image's src string is handed to the photo screen under this key.
					intent.putExtra("intent.photourl",image_src);
					mActivity.startActivity(intent); 
				}
			};
 
			s.setSpan(click_span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;

	}
}
