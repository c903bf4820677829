/*
 * Holds a detail screen for a submitted picture, with views for the image, time, nickname and
 * content plus back and pass buttons. onCreate sets the layout, then calls linkUiVar, bindListener
 * and ensureUi in that order. The order matters because bindListener attaches listeners to buttons
 * that linkUiVar looks up, and would hit null references otherwise.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;

public class ExaminePictureActivity extends FLActivity{
	
	private Button		btnBack, btnPass;
	private ImageView	imageSub;
	private TextView	textTime, textNicename, textContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_examine_picture_view);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack						= (Button) this.findViewById(R.id.btnBack);
		btnPass						= (Button) this.findViewById(R.id.btnPass);
		
		imageSub					= (ImageView) this.findViewById(R.id.imageSub);

		textTime					= (TextView) this.findViewById(R.id.textTime);

		textNicename				= (TextView) this.findViewById(R.id.textNicename);
		textContent					= (TextView) this.findViewById(R.id.textContent);

		
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		btnPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
	}

	@Override
	public void ensureUi() {
		
	}

}
