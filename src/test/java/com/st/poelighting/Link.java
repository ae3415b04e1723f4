package com.st.poelighting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.st.poelighting.circularseekbar.CircularSeekBar;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the platform's part around the app: the service that ItemsList starts, and its binding. */
final class Link {

	private Link() {
	}

	/** Runs the service from the intent that started it, and lets the screens bind to it. */
	static BluetoothLeService run(Intent started) {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, started)
				.create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(started));
		return service;
	}

	/** The service started as ItemsList starts it, with the dongle in range when one is given. */
	static BluetoothLeService start(BleDongle dongle) {
		Application app = RuntimeEnvironment.getApplication();
		if (dongle != null) {
			dongle.inRange(app);
		}
		return run(new Intent(app, BluetoothLeService.class));
	}

	/** A screen, created, resumed and bound to the service. */
	static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	/** The commands that the dongle received, in order. */
	static String wrote(BleDongle dongle) {
		StringBuilder commands = new StringBuilder();
		for (byte[] command : dongle.commands) {
			commands.append(commands.length() > 0 ? " " : "").append(Arrays.toString(command));
		}
		return commands.toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A touch on the laid-out dial at percent of a turn, clockwise from the top. */
	static void touch(CircularSeekBar dial, int percent) {
		double angle = Math.toRadians(percent * 3.6);
		float radius = Math.min(dial.getWidth(), dial.getHeight()) / 3f;
		float x = dial.getWidth() / 2f + (float) (radius * Math.sin(angle));
		float y = dial.getHeight() / 2f - (float) (radius * Math.cos(angle));
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
