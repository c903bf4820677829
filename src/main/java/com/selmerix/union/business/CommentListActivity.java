/*
 * Hosts a pull-to-refresh list of comments whose contents are handled by a
 * BusinessCommentListView, created in ensureUi over that list, with a back button that finishes
 * the activity. The call order in onCreate matters, because ensureUi needs the list view that
 * linkUiVar looks up.
 */
package com.selmerix.union.business;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.BusinessCommentListView;
import com.selmerix.union.widget.FLActivity;

public class CommentListActivity extends FLActivity {

	private PullToRefreshListView listviewComment;
	private Button btnBack;
	
	private BusinessCommentListView mBusinessCommentListView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_comment);
        
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		 listviewComment = (PullToRefreshListView) findViewById(R.id.listviewComment);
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
		// This runs after linkUiVar, so listviewComment is already found. The instance is held in
		// a field for the life of the activity.
		mBusinessCommentListView = new BusinessCommentListView(listviewComment, mActivity);
		
	}
}
