/*
 * Asks for confirmation in a dialog when Back is pressed on these activities. Confirming finishes
 * this activity and cancelling just closes the dialog. Back is consumed so it does not also close
 * the screen, and other keys fall through to the inherited handling.
 */
package com.selmerix.union.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public abstract class FLTabActivity extends FLActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("确定要退出吗?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
