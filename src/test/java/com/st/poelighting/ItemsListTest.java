/*
 * Robolectric tests of the launcher: the permission request that starts the BLE service, the
 * appliance rows, which screen each tap and long press opens, that each of those screens comes up
 * from its intent, and the toast shown when a command is sent with no dongle connected.
 */
package com.st.poelighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemsListTest {

	private final String[] names = { "Air Conditioner", "Fan", "Light Bulb", "Television" };

	/**
	 * Measuring and laying out the list at 480 by 800 makes it create its row views; before
	 * layout, getChildAt has nothing to return.
	 */
	private ListView list(Activity launcher) {
		ListView list = launcher.findViewById(R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	@Test
	public void launchAndPermissionConnectTheDongle() {
		BleDongle dongle = new BleDongle();
		// The dongle must be in range before the service starts, since the service scans only on
		// its start command.
		dongle.inRange(RuntimeEnvironment.getApplication());
		ItemsList launcher = Robolectric.buildActivity(ItemsList.class).setup().get();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
		// Granting the location permission with request code 1 makes the launcher start the
		// service, which Link.run then creates and starts by hand.
		launcher.onRequestPermissionsResult(1,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		BluetoothLeService service = Link.run(started);
		assertEquals(BleDongle.ADDRESS, service.getLastConnectedDevice("ADDRESS"));
		assertEquals(BleDongle.NAME, service.getLastConnectedDevice("NAME"));
		// The service has connected and discovered the dongle's services, so a lookup by the
		// dongle's address finds its service.
		assertNotNull(service.getService(BleDongle.ADDRESS, BluetoothLeService.DONGLE_SERVICE));
	}

	@Test
	public void listShowsEachApplianceWithItsIcon() {
		ListView list = list(Robolectric.buildActivity(ItemsList.class).setup().get());
		int[] icons = { R.drawable.ac, R.drawable.fan, R.drawable.light_bulb, R.drawable.tv };
		// All four rows fit in the laid-out height, so each has a child view holding its name and
		// icon.
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.item)).getText());
			ImageView icon = list.getChildAt(i).findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tapsAndLongPressesOpenTheirScreens() {
		Class<?>[] taps = { Accontrol.class, Load.class, WhiteLightControlDim.class, Tvcontrol.class };
		Class<?>[] presses = { Accontrol.class, FanControl.class, Lightact.class, Tvcontrol.class };
		ItemsList launcher = Robolectric.buildActivity(ItemsList.class).setup().get();
		ListView list = list(launcher);
		for (int i = 0; i < 4; i++) {
			// A tap opens taps[i] and toasts the row's name, and a long press on the same row
			// opens presses[i], so Fan and Light Bulb open a different screen for each gesture.
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(taps[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
			assertEquals(names[i], ShadowToast.getTextOfLatestToast());
			assertTrue(list.getChildAt(i).performLongClick());
			assertEquals(presses[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachScreenComesUpFromTheIntentItWasStartedWith() {
		Link.start(new BleDongle());
		ItemsList launcher = Robolectric.buildActivity(ItemsList.class).setup().get();
		ListView list = list(launcher);
		shadowOf(launcher).getNextStartedActivity(); // the permission request
		for (int i = 0; i < 4; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			list.getChildAt(i).performLongClick();
		}
		List<Intent> started = new ArrayList<>();
		// Drains every started intent: four taps and four long presses give eight.
		for (Intent intent; (intent = shadowOf(launcher).getNextStartedActivity()) != null;) {
			started.add(intent);
		}
		assertEquals(8, started.size());
		for (Intent intent : started) {
			Class<? extends Activity> screen;
			try {
				screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Each screen is built from the very intent the launcher started, and must set one
			// content view and not finish itself.
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void withNoDongleAFirstCommandAsksForOneOnceAndWritesNothing() {
		// No dongle is put in range, so the service's scan finds nothing and it never connects.
		BluetoothLeService service = Link.start(null);
		WhiteLightControlNormal light = Link.open(WhiteLightControlNormal.class);
		light.findViewById(R.id.whitepower_button).performClick();
		light.findViewById(R.id.whitepower_button).performClick();
		assertEquals("Connect a BLE device first", ShadowToast.getTextOfLatestToast());
		// Two taps with no connection show the toast only once, and the service reports no last
		// address.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("", service.getLastConnectedDevice("ADDRESS"));
	}
}
