/*
 * Shows the user's skill entries in two tabs, declarations and challenges, each a pull-to-refresh
 * list with its own list view object. The declare list is built in ensureUi when the screen opens;
 * the challenge list is built only the first time its tab is pressed. Each tab button recolours
 * both buttons, swaps the two indicator layouts and shows its own list while hiding the other.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmerix.union.R;
import com.selmerix.union.list.MySkillsChallengeListView;
import com.selmerix.union.list.MySkillsDeclareListView;
import com.selmerix.union.widget.FLActivity;

public class MySkillsListActivity extends FLActivity{
	public String				TAG									= "MySkillsListActivity";
	private Button 				btnBack;
	Button						btnDeclare, btnChallenge;
	LinearLayout 				llayoutDeclare, llayoutChallenge;
	PullToRefreshListView		listviewSkillsDeclare, listviewSkillsChallenge;
	MySkillsDeclareListView 	mMySkillsDeclareListView;
	MySkillsChallengeListView	mMySkillsChallengeListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.TAG					= TAG;

		setContentView(R.layout.activity_my_skills_list);
		linkUiVar();
		bindListener();
		ensureUi();

	}

	@Override
	public void linkUiVar() {
		btnBack					= (Button) this.findViewById(R.id.btnBack);
		btnDeclare				= (Button) this.findViewById(R.id.btnDeclare);
		btnChallenge			= (Button) this.findViewById(R.id.btnChallenge);
		llayoutDeclare			= (LinearLayout) this.findViewById(R.id.llayoutDeclare);
		llayoutChallenge		= (LinearLayout) this.findViewById(R.id.llayoutChallenge);
		listviewSkillsDeclare	= (PullToRefreshListView) this.findViewById(R.id.listviewSkillsDeclare);
		listviewSkillsChallenge	= (PullToRefreshListView) this.findViewById(R.id.listviewSkillsChallenge);

	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		btnDeclare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ensureUi has already created this list, so the null check keeps a tab switch
				// from building a second MySkillsDeclareListView over the same widget.
				if (mMySkillsDeclareListView == null) {
					mMySkillsDeclareListView	= new MySkillsDeclareListView(listviewSkillsDeclare, mActivity);
				}

				btnDeclare.setTextColor(getResources().getColor(R.color.blue_highlight));
				btnChallenge.setTextColor(getResources().getColor(R.color.gray666));
				llayoutDeclare.setVisibility(View.VISIBLE);
				llayoutChallenge.setVisibility(View.GONE);
				
				listviewSkillsDeclare.setVisibility(View.VISIBLE);
				listviewSkillsChallenge.setVisibility(View.GONE);
			}
		});


		btnChallenge.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Created lazily, so this list object exists only after the user first opens the
				// tab; later presses reuse it and only change visibility.
				if (mMySkillsChallengeListView == null) {
					mMySkillsChallengeListView	= new MySkillsChallengeListView(listviewSkillsChallenge, mActivity);
				}

				// The same four steps as the declare tab with colours and visibilities swapped;
				// both handlers must be kept in step so exactly one list and one indicator are
				// visible.
				btnDeclare.setTextColor(getResources().getColor(R.color.gray666));
				btnChallenge.setTextColor(getResources().getColor(R.color.blue_highlight));
				llayoutDeclare.setVisibility(View.GONE);
				llayoutChallenge.setVisibility(View.VISIBLE);
				

				listviewSkillsDeclare.setVisibility(View.GONE);
				listviewSkillsChallenge.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void ensureUi() {
		mMySkillsDeclareListView	= new MySkillsDeclareListView(listviewSkillsDeclare, mActivity);
	}

}
