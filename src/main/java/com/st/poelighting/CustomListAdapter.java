/*
 * Rows of the appliance list: each name from itemname beside the icon at the same index of imgid.
 * The adapter's items are the names themselves, so ItemsList can match a clicked item by its
 * string form.
 */
package com.st.poelighting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final Integer[] imgid;

	public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
		super(context, R.layout.list_row, itemname);
		this.context = context;
		this.imgid = imgid;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.list_row, parent, false);
		}
		((TextView) view.findViewById(R.id.item)).setText(getItem(position));
		((ImageView) view.findViewById(R.id.icon)).setImageResource(imgid[position]);
		return view;
	}
}
