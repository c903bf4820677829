/*
 * Offers invite-by-share options: each share row carries a platform name as its view tag, and one
 * shared click listener reads that tag and passes it to showShare. The WeChat row is hidden at
 * startup, leaving the QZone and short-message rows.
 */
package com.selmerix.union.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmerix.union.R;
import com.selmerix.union.widget.FLActivity;

public class InviteFriendActivity extends FLActivity {

	private Button btnBack;

	LinearLayout llayoutWeixin, llayoutQzone, llayoutMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite_friend);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		llayoutWeixin = (LinearLayout) this.findViewById(R.id.llayoutWeixin);
		llayoutQzone = (LinearLayout) this.findViewById(R.id.llayoutQzone);
		llayoutMsg = (LinearLayout) this.findViewById(R.id.llayoutMsg);
	}

	@Override
	public void bindListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// One listener serves all three rows; the tag picks the platform, and a row whose tag is
		// null or empty is ignored instead of reaching showShare.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String plat = (String) v.getTag();
				if (!TextUtils.isEmpty(plat))
					showShare(plat);
			}
		};
		llayoutWeixin.setTag("Wechat");
		llayoutQzone.setTag("QZone");
		llayoutMsg.setTag("ShortMessage");
		llayoutWeixin.setOnClickListener(onClickListener);
		llayoutQzone.setOnClickListener(onClickListener);
		llayoutMsg.setOnClickListener(onClickListener);
	}

	@Override
	public void ensureUi() {
		// Hiding the row only removes it from view; its tag and listener from bindListener stay
		// set.
		llayoutWeixin.setVisibility(View.GONE);
	}
}
