/*
 * Robolectric tests that change lamp controls on two screens and compare the commands a BleDongle
 * records against one expected sequence, shared through a helper.
 */
package com.st.poelighting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {

	/**
	 * JUnit builds a fresh instance for each test method, so each test starts with its own dongle
	 * and no recorded commands.
	 */
	private final BleDongle dongle = new BleDongle();

	/** Lamp 2 on, then lamp 1's bar to 3, then lamp 3's to 3: each change sends all three lamps. */
	private void switchLamp2OnThenBars1And3To3(Activity screen) {
		((Switch) screen.findViewById(R.id.switch2)).setChecked(true);
		((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(3);
		((SeekBar) screen.findViewById(R.id.seekBar3)).setProgress(3);
		// Each bracket is one write of six values, two per lamp in lamp order; the second write
		// changes only lamp 1's pair to 1, 3, and the third only lamp 3's.
		assertEquals("[0, 0, 1, 5, 0, 0] [1, 3, 1, 5, 0, 0] [1, 3, 1, 5, 1, 3]", Link.wrote(dongle));
	}

	@Test
	public void socketSendsAllThreeLampsOnEachChange() {
		Link.start(dongle);
		switchLamp2OnThenBars1And3To3(Link.open(Tvcontrol.class));
	}

	@Test
	public void tempSendsTheSameAndShowsTheBarsValueOnEverySecondPress() {
		Link.start(dongle);
		temp screen = Link.open(temp.class);
		// The temp screen must send exactly the same commands before its button is checked.
		switchLamp2OnThenBars1And3To3(screen);
		TextView h1 = screen.findViewById(R.id.h1);
		screen.findViewById(R.id.button_x).performClick();
		assertEquals("", h1.getText().toString());
		screen.findViewById(R.id.button_x).performClick();
		assertEquals("20", h1.getText().toString());
	}
}
