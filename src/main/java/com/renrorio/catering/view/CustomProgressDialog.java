/*
 * A plain ProgressDialog whose only way in is createDialog, since the constructor is private.
 */
package com.renrorio.catering.view;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
