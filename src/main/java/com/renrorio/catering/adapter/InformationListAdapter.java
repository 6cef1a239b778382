/*
 * Shows a list of plain strings, one per row, in the platform's single-line text row, using each
 * item's toString.
 */
package com.renrorio.catering.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class InformationListAdapter extends ArrayAdapter<String> {
	public InformationListAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
