/*
 * AlertDialog builder whose createDialog only sets a title and custom view; the caller still
 * creates and shows it.
 */
package com.bravotro.module.standard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class VpnAlertDialog extends AlertDialog.Builder {
	public VpnAlertDialog(Context context  ){
		super(context);
	}

	public void createDialog(CharSequence title, View customView ){
		setTitle(title);
		setView(customView);
	}
}
