/*
 * Displays the help page from a local HTML file bundled in the app's assets inside a WebView, with
 * a back button that finishes the activity.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;

public class HelpActivity extends FLActivity{

	private Button btnBack;
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);
		linkUiVar();
		bindListener();
		ensureUi();
	}
	

	@Override
	public void linkUiVar() {
		btnBack					= (Button) this.findViewById(R.id.btnBack);
		webview					= (WebView) this.findViewById(R.id.webview);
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
		webview.loadUrl("file:///android_asset/html/help.html");
	}
	

}
