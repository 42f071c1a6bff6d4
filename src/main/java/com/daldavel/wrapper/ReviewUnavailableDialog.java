/*
 * When run, shows a fixed Korean notice on WrapperUserDefined.activity saying the review page
 * can't be reached, with a single confirm button that only dismisses it.
 */
package com.daldavel.wrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class ReviewUnavailableDialog implements Runnable{
	public void run() {
		AlertDialog.Builder resultDialog = new AlertDialog.Builder(WrapperUserDefined.activity);
		resultDialog.setTitle("알림");
		resultDialog.setMessage("리뷰 페이지에 접근할 수 없습니다.");
		// Unlike MessageDialog's OK listener, this one leaves WrapperUserDefined.selectedPopupBtn
		// unchanged.
		resultDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Consume every key so the dialog can only be closed with the button
		resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		resultDialog.create();
		resultDialog.show();
	}
}
