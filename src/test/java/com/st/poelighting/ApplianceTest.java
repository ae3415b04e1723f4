/*
 * Robolectric tests of the appliance screens, driven through the BLE service with a simulated
 * dongle in range: Load's readouts, the fan dial's speed levels and the air conditioner's level
 * bar. Each test acts on a screen's views, then checks either the dongle's received commands, as
 * Link.wrote lists them, or the text a screen shows after the main looper has delivered the
 * broadcasts.
 */
package com.st.poelighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.SeekBar;

import com.st.poelighting.circularseekbar.CircularSeekBar;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplianceTest {

	private final BleDongle dongle = new BleDongle();

	private final Application app = RuntimeEnvironment.getApplication();

	/** A type-3 packet: 230 V, 10305 mA, 60 W, 70 VA, 80 VAR. */
	private static final byte[] READING = { 3, 30, 2, 5, 3, 1, 0, 60, 0, 70, 0, 80, 0 };

	@Before
	public void dongleInRange() {
		// Link.start puts the dongle in range before it starts the service, because the service
		// scans for the dongle's service UUID only when it is started.
		Link.start(dongle);
	}

	/** A type-3 reading, as the service broadcasts it, from the device at address. */
	private static Intent reading(String address) {
		// The intent goes out from the application directly, not from the service, so only the
		// address extra says which device it came from.
		return new Intent("com.st.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra("ADDRESS", address)
				.putExtra("com.example.bluetooth.le.EXTRA_DATA", READING);
	}

	@Test
	public void loadPowerSubscribesAndShowsPowerReadings() {
		Load load = Link.open(Load.class);
		// One tap writes the [1, 5] command and then, queued behind it in the service, the
		// enabling value to the TX configuration descriptor.
		load.findViewById(R.id.imageButton).performClick();
		assertEquals("[1, 5]", Link.wrote(dongle));
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, dongle.txConfig.getValue());
		dongle.send(READING);
		// Notifications reach the screen as broadcasts, and idling the main looper delivers them
		// before the fields are read.
		Link.idle();
		assertEquals("   230 V", Link.text(load, R.id.tvVoltage));
		assertEquals("   10305 mA", Link.text(load, R.id.tvCurrent));
		assertEquals("   60 W", Link.text(load, R.id.tvPower));
		assertEquals("   70 VA", Link.text(load, R.id.apparentpower));
		assertEquals("   80 VAR", Link.text(load, R.id.reactivepower));
	}

	@Test
	public void loadSubscribesOnlyOnceTheCommandInFlightEnds() {
		Load load = Link.open(Load.class);
		// While the command write is held in flight, the service's queue holds back the descriptor
		// write behind it, so this reading must not be shown.
		dongle.hold = true;
		load.findViewById(R.id.imageButton).performClick();
		dongle.send(READING);
		Link.idle();
		assertEquals("[1, 5]", Link.wrote(dongle));
		assertEquals("", Link.text(load, R.id.tvPower));
		// Once the command write is released, the queued descriptor write goes out and the next
		// reading is shown.
		dongle.release();
		dongle.send(READING);
		Link.idle();
		assertEquals("   60 W", Link.text(load, R.id.tvPower));
	}

	@Test
	public void loadShowsNoReadingFromAnotherDevice() {
		Load load = Link.open(Load.class);
		app.sendBroadcast(reading("02:80:E1:00:00:02"));
		Link.idle();
		assertEquals("", Link.text(load, R.id.tvPower));
	}

	@Test
	public void screensTakeBroadcastsThatComeBeforeTheirBinding() {
		// With binds to the service refused, every screen opened below comes up without it, and a
		// reading from the dongle's own address must still leave Load's power field empty.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothLeService.class));
		Load load = Link.open(Load.class);
		for (Class<? extends Activity> screen : Arrays.asList(FanControl.class, Accontrol.class,
				Tvcontrol.class, WhiteLightControlNormal.class)) {
			Link.open(screen);
		}
		app.sendBroadcast(reading(BleDongle.ADDRESS));
		Link.idle();
		assertEquals("", Link.text(load, R.id.tvPower));
	}

	@Test
	public void loadShowsEnergyCounters() {
		Load load = Link.open(Load.class);
		load.findViewById(R.id.imageButton).performClick();
		// A second tap writes [0, 0], yet the packet sent after it is still shown, so the
		// subscription outlives that command.
		load.findViewById(R.id.imageButton).performClick();
		assertEquals("[1, 5] [0, 0]", Link.wrote(dongle));
		dongle.send(new byte[] { 4, 1, 2, 3, 4, 0, 5, 6, 7, 8, 0, 9, 10, 11, 12 });
		Link.idle();
		assertEquals("   4030201 Wh", Link.text(load, R.id.activeenergy));
		assertEquals("   8070605 VAh", Link.text(load, R.id.apparentenergy));
		assertEquals("   12111009 VARh", Link.text(load, R.id.reactiveenergy));
	}

	@Test
	public void fanDialSendsASpeedAndPowerSwitchesTheFan() {
		FanControl fan = Link.open(FanControl.class);
		// Link.touch presses at 162 degrees clockwise from the top, which the dial rounds back to
		// 45, and the fan screen sends that band's level, [1, 3].
		Link.touch((CircularSeekBar) fan.findViewById(R.id.csbLightIntensity), 45);
		assertEquals("45%", Link.text(fan, R.id.txtPercentage));
		assertEquals("[1, 3]", Link.wrote(dongle));
		fan.findViewById(R.id.fan).performClick();
		fan.findViewById(R.id.fan).performClick();
		assertEquals("[1, 3] [1, 5] [0, 0]", Link.wrote(dongle));
	}

	@Test
	public void fanSpeedBandsTakeTheirUpperBound() {
		FanControl fan = Link.open(FanControl.class);
		CircularSeekBar dial = fan.findViewById(R.id.csbLightIntensity);
		// Each percent is a band's top: 20 gives level 1 and 40 gives level 2, so a bound belongs
		// to the lower band.
		for (int percent : new int[] { 20, 40, 60, 80, 95 }) {
			Link.touch(dial, percent);
		}
		assertEquals("[1, 1] [1, 2] [1, 3] [1, 4] [1, 5]", Link.wrote(dongle));
	}

	@Test
	public void fanSendsALevelOnceAndSkipsNoSmallPercent() {
		// currProg is static: this starts at a level that no other test leaves, and ends at 5.
		FanControl fan = Link.open(FanControl.class);
		CircularSeekBar dial = fan.findViewById(R.id.csbLightIntensity);
		// 70 and 75 fall in one band, so only the first writes [1, 4]; 4% still writes level 1
		// rather than being ignored.
		Link.touch(dial, 70);
		Link.touch(dial, 75);
		assertEquals("75%", Link.text(fan, R.id.txtPercentage));
		assertEquals("[1, 4]", Link.wrote(dongle));
		Link.touch(dial, 4);
		assertEquals("4%", Link.text(fan, R.id.txtPercentage));
		Link.touch(dial, 90);
		assertEquals("[1, 4] [1, 1] [1, 5]", Link.wrote(dongle));
	}

	@Test
	public void acLevelBarWaitsForPowerThenSendsTheLevel() {
		Accontrol ac = Link.open(Accontrol.class);
		SeekBar level = ac.findViewById(R.id.valuebar);
		assertFalse(level.isEnabled());
		ac.findViewById(R.id.ac).performClick();
		assertTrue(level.isEnabled());
		// SeekBar.setProgress calls its listener with fromUser false, yet the screen still shows
		// and sends level 3.
		level.setProgress(3);
		assertEquals("Level 3", Link.text(ac, R.id.textView));
		ac.findViewById(R.id.ac).performClick();
		assertFalse(level.isEnabled());
		assertEquals("[1, 5] [1, 3] [0, 0]", Link.wrote(dongle));
	}
}
