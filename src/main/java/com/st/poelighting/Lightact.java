/*
 * Shows a single static layout and has no behavior of its own.
 */
package com.st.poelighting;

import android.app.Activity;
import android.os.Bundle;

public class Lightact extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans1);
	}
}
