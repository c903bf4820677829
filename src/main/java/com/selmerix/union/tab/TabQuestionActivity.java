/*
 * Shows a set of multiple-choice questions, one per ViewPager page, and submits one answer at a
 * time. refresh fetches the list through Api, and the load callback parses it with Gson into
 * items. initList then builds every page view up front into viewList and groups each page's option
 * buttons in maps by question id. The adapter serves those prebuilt views. Tapping an option
 * selects it and clears the others in its group; the page's submit button sends the 1-based
 * choice, and callbackForDoAnswer disables or re-enables that button and reloads the list after a
 * success.
 */
package com.selmerix.union.tab;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.Answer;
import com.selmerix.union.widget.FLTabActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TabQuestionActivity extends FLTabActivity{

	
	private ViewPager viewpager;
	/**
	 * Prebuilt page views in page order; the adapter hands these same objects to the pager and
	 * never inflates its own.
	 */
	private List<View> viewList = new ArrayList<View>();
	ArrayList<Answer> items = null;
	LayoutInflater lf;
	public DisplayMetrics dm;
	String token;
	Button btnSelected;
	int pageIndex;
	int optionIndex =0;
	/**
	 * Option buttons per question id, filled by initList and read by selectBtnByIndex1; a repeated
	 * id replaces the earlier group.
	 */
	Map<String, ArrayList<Button>> maps = new HashMap<String, ArrayList<Button>>();
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			// TypeToken keeps the ArrayList<Answer> element type, which a plain class literal
			// would lose to erasure.
			Type myClass = new TypeToken<ArrayList<Answer>>(){}.getType();
			try {
				items = gson.fromJson(response, myClass);
				// initList must run before setAdapter because getCount and instantiateItem read
				// viewList. A null or empty list still yields one page, the retry view.
				initList();
				viewpager.setAdapter(adapter);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Reached after a parse failure too, so the progress indicator is closed whether or
			// not parsing succeeded; on a parse failure the previous pages stay.
			dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissProgress();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_answer);
		
		dm = new DisplayMetrics();  
		// initList later reads dm to turn 2dp into pixels and uses lf to inflate pages, so both
		// are set before ensureUi starts the load.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		lf = (LayoutInflater)mActivity.getBaseContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// Order matters: linkUiVar finds viewpager, which bindListener and the load callback both
		// use.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	@Override
	public void linkUiVar() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void bindListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	@Override
	public void ensureUi() {
		refresh();
	}
	
	public void refresh(){
		token = mApp.getToken();
		// Both handlers of callback close this progress indicator again.
		showProgress();
		new Api(callback,mApp).getAnswerLists();
	}
	PagerAdapter adapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 View view = (View) object;
	         container.removeView(view);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is added and returned as its own key, which isViewFromObject
			// matches by identity and destroyItem removes.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
	
	public void initList() {
		// Clearing first makes a reload replace the pages instead of appending to them.
		viewList.clear();
		maps.clear();
		if (items != null && !items.isEmpty()) {
				 for (int i = 0; i < items.size(); i++) {
					Answer answer = items.get(i);
					View newView = lf.inflate(R.layout.list_item_answer, null);
					TextView textNum = (TextView) newView.findViewById(R.id.textNum);
					// E.g. i = 0 with 3 items gives 第：1/3题.
					textNum.setText("第："+(i+1)+"/"+items.size()+"题");
					final String id = answer.id;
					String content = answer.content;
					LinearLayout llayoutQues = (LinearLayout)newView.findViewById(R.id.llayoutQues);
					llayoutQues.removeAllViews();
				
					TextView textContent = new TextView(mActivity);
					textContent.setText(content);
					textContent.setTextColor(getResources().getColor(R.color.blue_highlight));
					llayoutQues.addView(textContent);
				
					String[] options = answer.options;
					ArrayList<Button> btns = new ArrayList<Button>();
					for (int q = 0; q < options.length; q++) {
						final String option = options [q];
						Button btn = new Button(mActivity);
						btn.setTextColor(getResources().getColor(R.color.gray666));
						btn.setText("  "+option);
						btn.setTextSize(14);
						// The option index is stored both as the view id, which the submit handler
						// reads, and as the tag, which the click handler reads.
						btn.setId(q);
						btn.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
						btn.setTag(q);
						btn.setBackgroundResource(R.drawable.none);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						btn.setLayoutParams(layoutParams);
						btn.setPadding(0, 10, 0, 10);
						
						Drawable drawable = getResources().getDrawable(R.drawable.btn_selector_radio);
						// setCompoundDrawables draws nothing without bounds, so they are set to
						// the drawable's minimum size.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						btn.setCompoundDrawables(drawable, null, null, null);
						// Converts 2dp to pixels; at density 3.0 this is 6.
						btn.setCompoundDrawablePadding((int) (2 * dm.density));
						
						 btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								int j=(Integer) view.getTag();
								// id is the question id captured for this page, so only this
								// page's group of buttons changes.
								selectBtnByIndex1(id, j);
								
							}
						});
						 
						 btns.add(btn);
						llayoutQues.addView(btn);
					}
					maps.put(id, btns);
					final Button btnSub = (Button)newView.findViewById(R.id.btnSub);
					btnSub.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Disabled before the request to block a second submit. callbackForDoAnswer
							// re-enables it only on failure.
							btnSub.setEnabled(false);
							Api api = new Api(callbackForDoAnswer,mApp);
							api.setExtra(btnSub);
							// This page's pick, 1-based; 0 when none is selected.
							int result = 0;
							for (Button b : btns) {
								// E.g. with the second option selected, its id 1 gives result 2.
								if (b.isSelected()) result = b.getId() + 1;
							}
							// id must be a decimal integer string; Integer.valueOf throws
							// NumberFormatException otherwise.
							api.doAnswer(Integer.valueOf(id), result);
						}
					});
					viewList.add(newView);
					 }
		} else {
			// With no questions, a single page offers a button that calls refresh again.
			View newView = lf.inflate(R.layout.list_item_no_answer, null);
			Button btnRefresh = (Button) newView.findViewById(R.id.btnRefresh);
			btnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refresh();
				}
			});
			viewList.add(newView);
		}
	}
	/**
	 * Selects the option at index within the question's group and clears the others.
	 */
	public void selectBtnByIndex1(String id,int index) {
		if(maps.size()!=0){
			for(int i= 0;i<maps.size();i++){
				Iterator<String> iter = maps.keySet().iterator();
				 while (iter.hasNext()) { 
			            String key = iter.next();
			            if(id == key){
			            	ArrayList<Button> options = maps.get(key);
			            	// Selects only the button whose position equals index; e.g. index 2 in
			            	// a four-option group leaves positions 0, 1 and 3 cleared.
			            	for (int m = 0; m < options.size(); m++) {
			            		Button button = options.get(m);
			            		if (m != index) {
			            			button.setSelected(false);
			            		} else {
			            			button.setSelected(true);
			            		}
			            	}
			            }
				 }
			} 
		}
	}
	CallBack callbackForDoAnswer = new CallBack() {

		@Override
		public void onSuccess(String response) {
			// Cast to Button because the submit listener stores its button with setExtra on the
			// Api that uses this callback.
			Button btnSub = (Button) getExtra();
			btnSub.setEnabled(false);
			btnSub.setText("己完成答题");
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(response);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// refresh reloads every question and rebuilds all pages, so this button's new
					// text lasts only until the reload finishes.
					refresh();
				}
			});
			builder.show();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			Button btnSub = (Button) getExtra();
			// Re-enabled so the same answer can be sent again.
			btnSub.setEnabled(true);
		}
	};
}
