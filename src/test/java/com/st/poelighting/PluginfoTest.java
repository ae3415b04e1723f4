/*
 * Robolectric tests of the plug form: Submit saves a name with a category and refuses a name that
 * is already saved or blank, and Next shows the saved plugs one by one, wrapping after the last.
 */
package com.st.poelighting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginfoTest {

	private final Pluginfo plugs = Robolectric.buildActivity(Pluginfo.class).setup().get();

	/**
	 * Fills in the name, picks the category by spinner position and submits; position 2 shows as
	 * Light Bulb and position 0 as Air Conditioner.
	 */
	private void save(String name, int category) {
		((EditText) plugs.findViewById(R.id.EditTextName)).setText(name);
		((Spinner) plugs.findViewById(R.id.SpinnerFeedbackType)).setSelection(category);
		plugs.findViewById(R.id.Submit).performClick();
	}

	/**
	 * Advances with Next and joins the name, category and number fields with bars, so an empty
	 * form reads as two bars.
	 */
	private String shown() {
		plugs.findViewById(R.id.Nextbtn).performClick();
		return ((EditText) plugs.findViewById(R.id.name)).getText() + "|"
				+ ((EditText) plugs.findViewById(R.id.cati)).getText() + "|"
				+ ((EditText) plugs.findViewById(R.id.num)).getText();
	}

	@Test
	public void nextShowsNothingWhileNoPlugIsSaved() {
		assertEquals("||", shown());
	}

	@Test
	public void savesEachNameOnceAndAsksForEmptyOnes() {
		save("Desk lamp", 2);
		assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
		save("Desk lamp", 1);
		assertEquals("NAME ALREADY EXISTS . ENTER AGAIN", ShadowToast.getTextOfLatestToast());
		// A name made only of spaces counts as empty.
		save("  ", 1);
		assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
		assertEquals("Desk lamp|Light Bulb|null", shown());
		assertEquals("Desk lamp|Light Bulb|null", shown());
	}

	@Test
	public void nextStepsThroughTheSavedPlugsAndWraps() {
		save("Desk lamp", 2);
		save("Heater", 0);
		assertEquals("Desk lamp|Light Bulb|null", shown());
		assertEquals("Heater|Air Conditioner|null", shown());
		assertEquals("Desk lamp|Light Bulb|null", shown());
	}
}
