/*
 * Hosts a pull-to-refresh list whose contents are handled by a BusinessPreferenceListView, created
 * in ensureUi over that list, with a back button that finishes the activity. onCreate calls
 * linkUiVar before ensureUi because the list view has to be found before it is wrapped.
 */
package com.selmerix.union.business;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.BusinessPreferenceListView;
import com.selmerix.union.widget.FLActivity;

public class PreferenceActivity extends FLActivity {

	private PullToRefreshListView listviewBusiness;
	private Button btnBack;
	
	private BusinessPreferenceListView mBusinessPreferenceListView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_preference);
        
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		 listviewBusiness = (PullToRefreshListView) findViewById(R.id.listviewBusiness);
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
		// Built over the already-found listviewBusiness and kept in a field for the activity's
		// lifetime.
		mBusinessPreferenceListView = new BusinessPreferenceListView(listviewBusiness, mActivity);
		
	}

}
