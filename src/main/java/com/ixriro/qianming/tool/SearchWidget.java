/*
 * Builds a fresh dialog on each showSearchDialog call: a single-line field in a padded layout. The
 * button handlers are replaced after show, so both buttons route to the listener. Confirm hands
 * over the trimmed text. Cancel goes to the listener or, when there is none, closes the dialog.
 */
package com.ixriro.qianming.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A search dialog: a text field with confirm and cancel buttons. The listener, set after the
 * dialog is shown, is looked up at click time. Confirm does not close the dialog by itself.
 */
public class SearchWidget {

	public interface OnButtonClickListener {
		void onConfirmBtnClick(AlertDialog dialog, String searchWord);

		void onCancelBtnClick(AlertDialog dialog);
	}

	private OnButtonClickListener onButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
	}

	public void showSearchDialog(Activity activity) {
		final EditText searchEdit = new EditText(activity);
		searchEdit.setSingleLine(true);
		searchEdit.setHint("请输入关键词");
		LinearLayout layout = new LinearLayout(activity);
		int padding = DisplayUtils.dipToPix(activity, 16);
		// At density 2, 16dip is 32px on the sides, 16px on top and none at the bottom.
		layout.setPadding(padding, padding / 2, padding, 0);
		layout.addView(searchEdit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("搜索")
				.setView(layout)
				.setPositiveButton("搜索", null)
				.setNegativeButton("取消", null)
				.create();
		// getButton returns null until the dialog is shown, so the click handlers can only be set
		// after show.
		dialog.show();

		// Setting the button's own listener replaces the built-in handler that would dismiss the
		// dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onButtonClickListener != null) {
					// e.g. "  cat " arrives as "cat"; an all-blank field arrives as "".
					onButtonClickListener.onConfirmBtnClick(dialog, searchEdit.getText().toString().trim());
				}
			}
		});
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onButtonClickListener != null) {
					onButtonClickListener.onCancelBtnClick(dialog);
				} else {
					dialog.dismiss();
				}
			}
		});
	}
}
