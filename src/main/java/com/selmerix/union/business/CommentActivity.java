/*
 * Shows the business comment layout with only its back button wired up; ensureUi adds nothing, so
 * the screen stays as the layout defines it.
 */
package com.selmerix.union.business;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;

public class CommentActivity extends FLActivity {
	
	private Button btnBack;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same layout resource as CommentListActivity, but finds only the back button in
        // it.
        setContentView(R.layout.activity_business_comment);
        
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		 btnBack = (Button) findViewById(R.id.btnBack);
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
		
	}
}
