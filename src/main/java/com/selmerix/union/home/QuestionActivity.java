/*
 * Shows one survey and sends its answers. The header is requested first, then the question list.
 * onCreate reads the survey id from the "id" intent extra and starts that chain through ensureUi.
 * Each question becomes a row of type 1 (single choice), 2 (multiple choice) or 3 (free text). The
 * maps, editmaps and results fields hold the widgets and answers, keyed by question id. The submit
 * button turns the widget state into answer strings in results and posts them together with idInt.
 */
package com.selmerix.union.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selmerix.union.R;
import com.selmerix.union.api.Api;
import com.selmerix.union.type.Question;
import com.selmerix.union.type.QuestionTitle;
import com.selmerix.union.widget.FLActivity;
import com.mslibs.api.CallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QuestionActivity extends FLActivity {
	private LinearLayout llayoutList;
	/**
	 * Stays null until the question-list response is parsed; initList and the submit handler both
	 * walk it in server order.
	 */
	ArrayList<Question> items = null;
	private TextView textTitle, textContent, textTips;
	ScrollView scrollView;

	public DisplayMetrics dm;
	private LayoutInflater mInflater;
	/**
	 * The same survey id is used for the header request, the question-list request and the
	 * submission.
	 */
	int idInt;
	/**
	 * Kept after the header loads because the submit success message shows its point value.
	 */
	QuestionTitle questionTitle;

	private Button btnBack, btnSub;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire_view);

		// The density read here scales the gap beside each option icon: 2 * density px, so a
		// density of 1.5 gives 3 px.
		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		String id = getIntent().getStringExtra("id");
		// Integer.valueOf throws NumberFormatException when the extra is missing or not numeric,
		// so the screen cannot open without a numeric id.
		idInt = Integer.valueOf(id);

		// The views must be looked up before bindListener attaches click handlers to them.
		// ensureUi starts the network requests last.
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSub = (Button) findViewById(R.id.btnSub);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textContent = (TextView) findViewById(R.id.textContent);
		textTips = (TextView) findViewById(R.id.textTips);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		btnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// <编号1,答案>,<编号2,答案>
				// 编号是题目的id
				// 答案type=1：1/2/3/4
				// 答案type=2：1,2,3,4
				// 答案type=3：答案内容输入值
				for (int i = 0; i < items.size(); i++) {
					Question question = items.get(i);
					// Answer numbers are the button id plus one, because the ids are 0-based
					// option indexes; the third option (id 2) is sent as "3".
					if (question.type.equals("1")) {
						for (int m1 = 0; m1 < btns1.size(); m1++) {
							Button button = btns1.get(m1);
							if (button.isSelected()) {
								results.put(question.id, String.valueOf(button.getId() + 1));
							}
						}
					} else if (question.type.equals("2")) {
						// The selected options of this question are joined with commas, so picking
						// options 0 and 2 yields "1,3". The result is reset to "" after each put
						// so the next question starts empty.
						Iterator<String> iter = maps.keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							if (question.id == key) {
								ArrayList<Button> options = maps.get(key);
								for (int m = 0; m < options.size(); m++) {
									Button button = options.get(m);
									if (button.isSelected()) {
										if (result.length() > 0) {
											result = result + ",";

										}
										result = result + (button.getId() + 1);

									}

								}
								results.put(question.id, result);
								result = "";
							}
						}

					} else if (question.type.equals("3")) {
						// The typed text is stored as is; an untouched field gives an empty
						// string.
						EditText edit = editmaps.get(question.id);
						  write = edit.getText().toString();
						System.out.println(write);
						results.put(question.id, write);

					}
				}
		
				// The survey id sent is the one this screen opened, so a survey with no questions
				// is sent too.
				new Api(callbackDoTopic, mApp).doTopic(idInt,results);
			}
		});
	}

	@Override
	public void ensureUi() {
		// The list stays hidden until the questions arrive; initList makes it visible.
		scrollView.setVisibility(View.GONE);
		showProgress();
		new Api(callbackForGetSurveyView, mApp).getSurveyView(idInt);
	}

	/**
	 * Parses the survey header and fills the title, content and tips. The question list is
	 * requested only after this parse succeeds, so bad header JSON leaves the page with no
	 * questions.
	 */
	CallBack callbackForGetSurveyView = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				questionTitle = gson.fromJson(response, QuestionTitle.class);
				textTitle.setText(questionTitle.title);
				textContent.setText(questionTitle.content);
				// A done value of 1 hides the submit button. Any other value shows it together
				// with the reward points.
				if (questionTitle.done==1) {
					btnSub.setVisibility(View.GONE);
					textTips.setText("您已参加过本调查");
				}else{
					btnSub.setVisibility(View.VISIBLE);
					textTips.setText("参与调查奖励" +questionTitle.point+"积分");
				}
				new Api(callbackForGetSurveiesLists, mApp).getSurveiesLists(idInt);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				showMessage("收到了错误的格式");
			}
			// The progress indicator is dismissed here even though the list request may still be
			// running; the list callback dismisses it again.
			dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};

	CallBack callbackForGetSurveiesLists = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			// A TypeToken keeps the ArrayList<Question> element type, which plain class literals
			// lose to erasure.
			Type myClass = new TypeToken<ArrayList<Question>>() {
			}.getType();
			try {
				// On bad JSON items keeps its old value, no question rows are built and the page
				// stays hidden.
				items = gson.fromJson(response, myClass);
				initList();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				showMessage("收到了错误的格式");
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
	
	
	/**
	 * On success the screen is put in the same state as a header with done == 1: the submit button
	 * is hidden and the tips say the survey was already taken.
	 */
	CallBack callbackDoTopic = new CallBack() {
		@Override
		public void onSuccess(String response) {
			showMessage("您的调查已提交成功！获得积分"+questionTitle.point);
			btnSub.setVisibility(View.GONE);
			textTips.setText("您已参加过本调查");
			dismissProgress();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			showMessage(message);
			dismissProgress();
		}
	};

	/**
	 * One row is appended per question, in list order, without clearing the rows already in
	 * llayoutList.
	 */
	public void initList() {
		scrollView.setVisibility(View.VISIBLE);
		for (int i = 0; i < items.size(); i++) {
			Object obj = items.get(i);
			llayoutList.addView(newListItem(obj, i));
		}
	}

	/**
	 * These hold only the container of the most recently built radio or checkbox row; each new row
	 * overwrites them.
	 */
	private LinearLayout llayoutOptions, llayoutCheck;

	/**
	 * Builds a row from the numeric type: 1 gives radio-style buttons, 2 gives toggle buttons and
	 * 3 gives a text field. Any other type returns null, and a non-numeric type makes
	 * Integer.valueOf throw.
	 */
	public View newListItem(Object obj, int index) {

		Question item = (Question) obj;
		View newView = null;
		int typeInt = Integer.valueOf(item.type);
		switch (typeInt) {
		case 1:
			newView = mInflater.inflate(R.layout.list_item_question_radio, null);
			String topic = item.topic;
			String[] options = item.options;
			String id = item.id;

			llayoutOptions = (LinearLayout) newView.findViewById(R.id.llayoutOptions);
			// Clears whatever the inflated layout held, so the container ends up with the heading
			// plus exactly one button per option.
			llayoutOptions.removeAllViews();
			TextView textView = new TextView(mActivity);
			textView.setTextColor(getResources().getColor(R.color.blue_highlight));
			textView.setText(topic + "【单选】");
			llayoutOptions.addView(textView);
			ArrayList<Button> btns = new ArrayList<Button>();
			if (options != null) {

				for (int i = 0; i < options.length; i++) {
					String option = options[i];
					Button btn = new Button(mActivity);
					btn.setTextColor(getResources().getColor(R.color.gray666));
					btn.setText("  " + option);
					btn.setTextSize(14);
					// The id and the tag both carry the option index; the tag gives
					// selectBtnByIndex1 its index and the id becomes the answer number.
					btn.setId(i);
					btn.setBackgroundResource(R.drawable.none);
					btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					btn.setTag(i);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

					btn.setLayoutParams(layoutParams);
					btn.setPadding(0, 10, 0, 10);

					Drawable drawable = getResources().getDrawable(R.drawable.btn_selector_radio);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					btn.setCompoundDrawables(drawable, null, null, null);
					btn.setCompoundDrawablePadding((int) (2 * dm.density));

					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							int j = (Integer) view.getTag();
							// Clicking any option delegates to selectBtnByIndex1, which keeps
							// exactly one option of this question selected.
							selectBtnByIndex1(id, j);

						}
					});
					btns.add(btn);
					llayoutOptions.addView(btn);
				}
				// A question whose options array is null gets no entry in maps, so it has no
				// buttons to read at submit time.
				maps.put(id, btns);
			}
			break;

		case 2:
	
			newView = mInflater.inflate(R.layout.list_item_question_checkbox, null);
			String topic2 = item.topic;
			String[] options2 = item.options;
			String id2 = item.id;
			
			llayoutCheck = (LinearLayout) newView.findViewById(R.id.llayoutCheck);
			llayoutCheck.removeAllViews();
			TextView textView2 = new TextView(mActivity);
			textView2.setTextColor(getResources().getColor(R.color.blue_highlight));
			textView2.setText(topic2 + "【多选】");
			llayoutCheck.addView(textView2);
			ArrayList<Button> btns2 = new ArrayList<Button>();
			if (options2 != null) {

				for (int i = 0; i < options2.length; i++) {
					String option = options2[i];
					Button btn = new Button(mActivity);
					btn.setTextColor(getResources().getColor(R.color.gray666));
					btn.setText("  " + option);
					btn.setTextSize(14);
					btn.setId(i);
					btn.setBackgroundResource(R.drawable.none);
					btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					btn.setTag(i);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

					btn.setLayoutParams(layoutParams);
					btn.setPadding(0, 10, 0, 10);

					Drawable drawable = getResources().getDrawable(R.drawable.btn_selector_check);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					btn.setCompoundDrawables(drawable, null, null, null);
					btn.setCompoundDrawablePadding((int) (2 * dm.density));

					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Button btn = (Button) view;
							// Each click flips only this button, so any number of options can be
							// selected; their state is read at submit time.
							btn.setSelected(!btn.isSelected());

						}
					});
					btns2.add(btn);
					llayoutCheck.addView(btn);
				}
				maps.put(id2, btns2);
			}
			break;

		case 3:

			final String id3 = item.id;
			newView = mInflater.inflate(R.layout.list_item_question_write, null);
			String question = item.topic;
			TextView textQuestion = (TextView) newView.findViewById(R.id.textQuestion);
			textQuestion.setText(question+"【填空】");

			EditText edit = (EditText) newView.findViewById(R.id.editContent);		
			// The field is registered under the question id so the submit handler can read its
			// text later.
			editmaps.put(id3, edit);

			break;
		}
		return newView;
	}

	@SuppressWarnings("unused")
	ArrayList<Button> btns1 = new ArrayList<Button>();
	ArrayList<Button> btns2 = new ArrayList<Button>();
	EditText editContent;
	Map<String, EditText> editmaps = new HashMap<String, EditText>();
	private String result = "";
	private String resultcheck = "";
	String write = null;
	/**
	 * Answers keyed by question id. Each answer is overwritten per question and kept across
	 * submits.
	 */
	Map<String, String> results = new HashMap<String, String>();
	/**
	 * Maps each choice question id to its option buttons, in option order.
	 */
	Map<String, ArrayList<Button>> maps = new HashMap<String, ArrayList<Button>>();

	/**
	 * Finds the button list for the id, selects the button at index and clears the rest. It
	 * records the answer at once, so index 1 stores "2". The outer loop repeats the same search
	 * maps.size() times with the same outcome.
	 */
	public void selectBtnByIndex1(String id, int index) {

		if (maps.size() != 0) {
			for (int i = 0; i < maps.size(); i++) {

				Iterator<String> iter = maps.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (id == key) {
						ArrayList<Button> options = maps.get(key);
						for (int m = 0; m < options.size(); m++) {
							Button button = options.get(m);
							if (m == index) {
								button.setSelected(true);
								results.put(id, String.valueOf(button.getId() + 1));

							} else {
								button.setSelected(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flips the selected state of every button registered for the id, whatever index is passed.
	 */
	public void selectBtnByIndex2(String id, int index) {
		
		System.out.println(id);

		if (maps.size() != 0) {
			for (int i = 0; i < maps.size(); i++) {

				Iterator<String> iter = maps.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (id == key) {
						ArrayList<Button> options = maps.get(key);
						for (int m = 0; m < options.size(); m++) {
							Button button = options.get(m);
							button.setSelected(!button.isSelected());
						}
					}
				}
			}
		}
	}

}
