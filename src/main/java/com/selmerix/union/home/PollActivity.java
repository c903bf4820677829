/*
 * Shows one poll and submits the user's answer. onCreate reads the poll id, hides the content and
 * requests the poll. The load callback parses a VoteResponse, shows the content and builds one
 * button per option in initData. Tapping an option changes the selection through selectBtnByIndex
 * according to the poll type. The vote button collects the chosen positions with getResult before
 * sending them. The buttons list, type and result are shared by these steps, and a successful vote
 * hides the vote button and shows the already-voted tip.
 */
package com.selmerix.union.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.VoteResponse;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.util.ArrayList;

public class PollActivity extends FLActivity {

	private Button btnBack;
	private Button btnPoll;
	
	private TextView textTitle;
	private TextView textQuestion;
	private TextView textTips;
	
	private VoteResponse voteResponse;
	/**
	 * Filled by getResult just before a vote is sent and cleared after a successful vote.
	 */
	private String result = "";

	public DisplayMetrics dm;
	private LayoutInflater mInflater;
	private LinearLayout llayoutList;
	private LinearLayout llayoutOptions;
	int idInt;
	

	ScrollView scrollView;
	
	
	/**
	 * Option buttons in the order they were created; each button's view id equals its index here.
	 */
	ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * The poll type from the server, set in initData: "1" makes the options single-choice and "2"
	 * lets each option toggle.
	 */
	String type = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_poll_view);
		
		dm = new DisplayMetrics();
		// Screen metrics are kept so initData can turn dp values into pixels.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mInflater = (LayoutInflater)mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String id = getIntent().getStringExtra("id");
		// The id extra must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		idInt = Integer.valueOf(id);
		
		linkUiVar();
		
		bindListener();
		
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		
		llayoutList = (LinearLayout)findViewById(R.id.llayoutList);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPoll = (Button) findViewById(R.id.btnPoll);

		textTitle = (TextView) findViewById(R.id.textTitle);
		textQuestion = (TextView) findViewById(R.id.textQuestion);
		textTips = (TextView) findViewById(R.id.textTips);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
	}

	@Override
	public void bindListener() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		btnPoll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getResult();
				// An empty result means no option is selected, so the user sees a prompt instead
				// of a request being sent.
				if (result.length() == 0) {
					showMessage("请选择答案！");
				} else {
					showProgress();
					Api api = new Api(callbackForDoVote, mApp);
					api.doVote(idInt, result);
				}
				
			}
		});

	}

	@Override
	public void ensureUi() {

		// The content stays hidden until a poll response parses.
		scrollView.setVisibility(View.GONE);
		showProgress();
		Api api = new Api(callback, mApp);
		api.getVoteview(idInt);

	}

	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();
			try {
				voteResponse = gson.fromJson(response, VoteResponse.class);
				scrollView.setVisibility(View.VISIBLE);
				initData();
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};
	
	public void initData() {
		Log.e(TAG, "voteResponse：" + voteResponse);
		Log.e(TAG, "voteResponse.done：" + voteResponse.done);
		Log.e(TAG, "voteResponse.point：" + voteResponse.point);
		
		textTitle.setText(voteResponse.title);
		textQuestion.setText(Html.fromHtml(voteResponse.content));
		// A done value of 1 marks a poll this user has already voted in, so voting is hidden and a
		// notice is shown instead.
		if (voteResponse.done == 1) {
			btnPoll.setVisibility(View.GONE);
			textTips.setText("您已参加过本投票");
		} else {
			btnPoll.setVisibility(View.VISIBLE);
			textTips.setText("参与投票奖励" + voteResponse.point + "积分");
		}
		
		// Each call inflates a new options container and appends it to llayoutList, and
		// llayoutOptions then points at that container.
		View view = mInflater.inflate(R.layout.list_item_question_radio,
				null);
		
		llayoutOptions = (LinearLayout)view.findViewById(R.id.llayoutOptions);
		llayoutOptions.removeAllViews();
		type = voteResponse.type;
		for (int i=0; i<voteResponse.options.length; i++) {
			String option = voteResponse.options[i];
			System.out.println(option);
			Button btn = new Button(mActivity);
			btn.setTextColor(getResources().getColor(R.color.gray666));
			btn.setText("  " + option);
			btn.setTextSize(14);
			// The view id and the tag both hold the option index: the click handler reads the tag
			// and getResult reads the id.
			btn.setId(i);
			btn.setBackgroundResource(R.drawable.none);
			btn.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			btn.setTag(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
			btn.setLayoutParams(layoutParams);
			btn.setPadding(0, 10, 0, 10);
			
			Drawable drawable;
			// Type "1" gets radio artwork and any other type gets checkbox artwork.
			if ("1".equals(type)) {
				drawable= getResources().getDrawable(R.drawable.btn_selector_radio);
			} else {
				drawable=getResources().getDrawable(R.drawable.btn_selector_check);
			}
			// Compound drawables need explicit bounds before setCompoundDrawables, so the
			// drawable's minimum size is used.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
			
			btn.setCompoundDrawables(drawable, null, null, null);  
			// Converts 2 dp into pixels, so a density of 1.5 gives 3 px.
			btn.setCompoundDrawablePadding((int)(2*dm.density));  
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int j =(Integer) v.getTag();  
					selectBtnByIndex(j);
				}
			});
			
			buttons.add(btn);
			
			llayoutOptions.addView(btn);
		}
		llayoutList.addView(view);
		
	}
	
	/**
	 * For type "1" every button except the tapped one is deselected, which gives single choice.
	 * For type "2" only the tapped button flips, so several options can stay selected. For any
	 * other type nothing changes.
	 */
	public void selectBtnByIndex(int index) {
		
		for (int i = 0; i < buttons.size(); i++) {
			Button btn = buttons.get(i);
			if ("1".equals(type)) {
				if (i == index) {
					btn.setSelected(true);
				} else {
					btn.setSelected(false);
				}
			} else if ("2".equals(type)) {
				if (i == index) {
					if (btn.isSelected()) {
						btn.setSelected(false);
					} else {
						btn.setSelected(true);
					}
				}
			}
		}
		
	}

	// Comma-separated 1-based positions of the selected options
	public String getResult() {
		// The result is rebuilt from scratch on each call, so earlier selections do not linger.
		result = "";
		for (int i = 0; i < buttons.size(); i++) {
			Button btn = buttons.get(i);
			if (btn.isSelected()) {
				if (result.length() > 0) result += ",";
				// The int sum is computed before the string is joined, so the first and third
				// options selected (ids 0 and 2) give "1,3".
				result += btn.getId()+1;
			}
		}
		
		return result;
	}
	
	CallBack callbackForDoVote = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// The reward shown is the point value from the poll loaded earlier, not a value from
			// this response.
			showMessage("您的投票已提交成功！获得积分" + voteResponse.point);
			result = "";
			// Hiding the button and setting the tip match the done state that initData shows, so
			// this screen cannot vote again.
			btnPoll.setVisibility(View.GONE);
			textTips.setText("您已参加过本投票");
			dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};
	
}
