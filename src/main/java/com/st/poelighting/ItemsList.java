/*
 * Lists four appliances with icons and opens a control screen for the chosen one. A tap and a long
 * press lead to different activities for the same item: Light Bulb opens WhiteLightControlDim or
 * Lightact, and Fan opens Load or FanControl, while Television and Air Conditioner open the same
 * screen either way.
 */
package com.st.poelighting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class ItemsList extends Activity {

	ListView list;
	/**
	 * itemname and imgid are parallel arrays, so the same index must give a name and its icon.
	 */
	String[] itemname = { "Air Conditioner", "Fan", "Light Bulb", "Television" };
	Integer[] imgid = { R.drawable.ac, R.drawable.fan, R.drawable.light_bulb,
			R.drawable.tv };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_items_list);

		CustomListAdapter adapter = new CustomListAdapter(this, itemname, imgid);
		list = findViewById(R.id.list);
		list.setAdapter(adapter);
		// A BLE scan needs the location permission; the answer starts the link to the dongle.
		requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				Object o = list.getItemAtPosition(position);
				// Matching uses the item's string form, so the adapter's items must print exactly
				// as the names in itemname; an item matching none starts nothing but still shows
				// the toast.
				if (o.toString().equals("Light Bulb")) {
					Intent intent_Lightact = new Intent(ItemsList.this,
							WhiteLightControlDim.class);
					startActivity(intent_Lightact);
				}
				if (o.toString().equals("Fan")) {
					Intent intent_Fan = new Intent(ItemsList.this,
							Load.class);
					startActivity(intent_Fan);
				}
				if (o.toString().equals("Television")) {
					Intent intent_Tvcontrol = new Intent(ItemsList.this,
							Tvcontrol.class);
					startActivity(intent_Tvcontrol);
				}
				if (o.toString().equals("Air Conditioner")) {
					Intent intent_AC = new Intent(ItemsList.this,
							Accontrol.class);
					startActivity(intent_AC);
				}
				// The toast text comes from the array by position rather than from the clicked
				// item.
				String selectedItem = itemname[position];
				Toast.makeText(ItemsList.this.getApplicationContext(),
						selectedItem, Toast.LENGTH_SHORT).show();

			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Object o = list.getItemAtPosition(pos);

				if (o.toString().equals("Light Bulb")) {
					Intent intent_Lightact = new Intent(ItemsList.this,
							Lightact.class);
					startActivity(intent_Lightact);
				}

				if (o.toString().equals("Fan")) {
					Intent intent_Fan = new Intent(ItemsList.this,
							FanControl.class);
					startActivity(intent_Fan);
				}

				if (o.toString().equals("Television")) {
					Intent intent_Tvcontrol = new Intent(ItemsList.this,
							Tvcontrol.class);
					startActivity(intent_Tvcontrol);
				}

				if (o.toString().equals("Air Conditioner")) {
					Intent intent_AC = new Intent(ItemsList.this,
							Accontrol.class);
					startActivity(intent_AC);
				}
				// Returning true consumes the long press, so the tap handler does not also run.
				return true;
			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startService(new Intent(this, BluetoothLeService.class));
		}
	}
}
