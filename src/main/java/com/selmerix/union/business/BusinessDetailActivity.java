/*
 * Shows one business's name and a text body that arrive as intent extras, with a back button that
 * closes the screen. onCreate sets the layout and then calls linkUiVar, bindListener and ensureUi
 * in that order, because the listener and the text both need the views found first. The class also
 * carries static helpers: one opens an HTTP GET response body as a stream, one copies one stream
 * into another, and one decodes an image file into a bitmap shrunk by a power-of-two sample size.
 */
package com.selmerix.union.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmerix.union.R;
import com.selmerix.union.utils.spanUtils;
import com.selmerix.union.widget.FLActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BusinessDetailActivity extends	FLActivity {

	private Button btnBack;
	private TextView textName;
	private TextView textContent;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before linkUiVar, since findViewById only searches this content
        // view.
        setContentView(R.layout.activity_business_detial);
        
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		 btnBack = (Button) findViewById(R.id.btnBack);
		 
		 textName = (TextView) findViewById(R.id.textName);
		 textContent = (TextView) findViewById(R.id.textContent);
		 
	}

	@Override
	public void bindListener() {
		  btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.finish();
				}
			});
	}

	@Override
	public void ensureUi() {
		Intent intent = getIntent();	
		// BusinessViewActivity puts its values under these same keys; an extra that is absent
		// comes back as null.
		String name = intent.getStringExtra("name");
		String content = intent.getStringExtra("content");
		
		textName.setText(name);
		
		// The body is not passed to setText; it goes through spanUtils together with the activity
		// and the target view.
		spanUtils.setTextImageSpan(mActivity, textContent, content);
	}
	
	/**
	 * Sends a blocking GET with a new DefaultHttpClient and returns the entity's content stream,
	 * which the caller then owns and has to close.
	 */
	private static InputStream fetch(String urlString) throws MalformedURLException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = httpClient.execute(request);
        return response.getEntity().getContent();
    }
	
	/**
	 * Copies in 8192-byte chunks until read returns -1 and returns the byte count, leaving both
	 * streams open. For example, a 20000-byte input is written as 8192, 8192 and 3616 bytes and
	 * returns 20000.
	 */
	public static int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] stuff = new byte[8192];
        int read = 0;
        int total = 0;
        while ((read = input.read(stuff)) != -1) {
            output.write(stuff, 0, read);
            total += read;
        }
        return total;
    }
	
	/**
	 * Decodes in two passes. The first pass only reads the image size, so the file is reopened for
	 * the second pass. Returns null when the file cannot be opened or decoded.
	 */
	private static Bitmap loadBitmapFromStream(String path, int width, int height) {
		
		Bitmap bm = null;
		InputStream inputStream = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			inputStream = new BufferedInputStream(new FileInputStream(path), 8192);
			BitmapFactory.decodeStream(inputStream, null, option);
			inputStream.close();
			// smallest power-of-two sample size that fits the target bounds
			int d = 0;
			// For example, a 3000x2000 image with a 800x600 target: d=0 (3000>800), d=1
			// (1500>800), d=2 (750 and 500 both fit), so inSampleSize becomes 4.
			while ((option.outWidth >> d) > width
					|| (option.outHeight >> d) > height) {
				d++;
			}
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 1 << d;
			inputStream = new BufferedInputStream(new FileInputStream(path), 8192);
			bm = BitmapFactory.decodeStream(inputStream, null, op);
		} catch (IOException e) {
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
				}
		}
		return bm;
	}

}
