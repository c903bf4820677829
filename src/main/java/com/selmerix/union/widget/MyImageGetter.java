/*
 * Supplies drawables for img tags. Each call returns at once a 320 by 320 URLDrawable placeholder
 * and starts loading the URL through UrlImageViewHelper. When the bitmap arrives it is scaled so
 * its longer side is 320, stored in the placeholder, and the container view is invalidated to
 * redraw it. The placeholder is returned before the image arrives, and null only when creating it
 * runs out of memory.
 */
package com.selmerix.union.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class MyImageGetter implements Html.ImageGetter {

	String TAG="MyImageGetter";  

	Context mContext;  
	View container=null;

	int 	max_width=320;  

	public MyImageGetter(Context context, View view) {  
		mContext = context;  
		container = view;  
	}  

	@Override  
	public Drawable getDrawable(String source) {
		Log.e(TAG, "ImageGetter getDrawable source："  
				+ source);    
		URLDrawable urlDrawable = new URLDrawable();  
		try{
			urlDrawable.setBounds(0, 0, max_width, max_width);
			final URLDrawable placeholder=urlDrawable;

			UrlImageViewHelper.loadUrlDrawable(mContext,source,new UrlImageViewCallback(){  

				@Override  
				public void onLoaded(ImageView imageView, Bitmap bm, String url,boolean loadedFromCache){    

					BitmapDrawable drawable =  new BitmapDrawable(mContext.getResources(), bm);
					int sh=drawable.getIntrinsicHeight ();
					int sw=drawable.getIntrinsicWidth ();
					Log.e(TAG,"got h="+sh+" w="+sw);
					// A bitmap with a zero dimension is dropped, and the placeholder stays empty.
					if(sh==0 || sw==0){
						return;
					}
					int w=max_width;
					int h=max_width;

					// 按最大宽度等比缩放
					if(sw>sh){
						h=sh*max_width/sw;
						w=max_width;
					}else{
						w=sw*max_width/sh;
						h=max_width;
					}

					drawable.setBounds(0, 0,w,h); 
					placeholder.drawable = drawable; 
					// Invalidating makes the view redraw with the loaded image.
					container.invalidate();

				}  
			});

		}catch(OutOfMemoryError e){
			e.printStackTrace();
			urlDrawable=null; 
		}
		return urlDrawable; 
	}
}
