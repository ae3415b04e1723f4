package com.st.poelighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.st.poelighting.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

	private final BleDongle dongle = new BleDongle();

	@Test
	public void switchSendsOffThenOnAndDimOpensTheDimmer() {
		Link.start(dongle);
		WhiteLightControlNormal light = Link.open(WhiteLightControlNormal.class);
		light.findViewById(R.id.whitepower_button).performClick();
		assertEquals("[0, 0]", Link.wrote(dongle));
		light.findViewById(R.id.whitepower_button).performClick();
		assertEquals("[0, 0] [1, 5]", Link.wrote(dongle));
		light.findViewById(R.id.tVDim).performClick();
		assertEquals(WhiteLightControlDim.class.getName(),
				shadowOf(light).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dimmerTurnsOnOnceBoundThenPowerTapsSendOffAndOn() {
		Link.start(dongle);
		WhiteLightControlDim light = Link.open(WhiteLightControlDim.class);
		assertEquals("[1, 16, 33, 50, 100, -1]", Link.wrote(dongle));
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, dongle.txConfig.getValue());
		light.findViewById(R.id.whitepower_button).performClick();
		assertEquals("[1, 16, 33, 50, 100, -1] [1, 16, 34, 50, 100, -1]", Link.wrote(dongle));
		assertEquals("Lights OFF", Link.text(light, R.id.response_currentTV));
		light.findViewById(R.id.whitepower_button).performClick();
		assertEquals("[1, 16, 33, 50, 100, -1] [1, 16, 34, 50, 100, -1] [1, 16, 33, 50, 100, -1]",
				Link.wrote(dongle));
		assertEquals("Lights ON", Link.text(light, R.id.response_currentTV));
	}

	@Test
	public void dimmerShowsStatusRepliesAndEchoesEachReply() {
		Link.start(dongle);
		WhiteLightControlDim light = Link.open(WhiteLightControlDim.class);
		light.findViewById(R.id.whitepower_button).performClick();
		dongle.send(new byte[] { 9, 1, 7 });
		Link.idle();
		assertEquals("Lights ON", Link.text(light, R.id.response_currentTV));
		assertEquals("     70%", Link.text(light, R.id.txtPercentage));
		assertEquals("Command:-\t\u0001\u0007", Link.text(light, R.id.responseTV));
		dongle.send(new byte[] { 9, 0, 0 });
		Link.idle();
		assertEquals("Lights OFF", Link.text(light, R.id.response_currentTV));
		dongle.send(new byte[] { 'O', 'K' });
		Link.idle();
		assertEquals("Command:-OK", Link.text(light, R.id.responseTV));
		assertEquals("Lights OFF", Link.text(light, R.id.response_currentTV));
	}

	@Test
	public void dimmerDialIgnoresTouchesWhileOffAndSendsTheLevelWhileOn() {
		Link.start(dongle);
		WhiteLightControlDim light = Link.open(WhiteLightControlDim.class);
		CircularSeekBar dial = light.findViewById(R.id.csbLightIntensity);
		light.findViewById(R.id.whitepower_button).performClick();
		Link.touch(dial, 30);
		assertEquals(100, dial.getProgress());
		assertEquals("[1, 16, 33, 50, 100, -1] [1, 16, 34, 50, 100, -1]", Link.wrote(dongle));
		light.findViewById(R.id.whitepower_button).performClick();
		Link.touch(dial, 60);
		assertEquals("60%", Link.text(light, R.id.txtPercentage));
		assertEquals("[1, 16, 33, 50, 100, -1] [1, 16, 34, 50, 100, -1] [1, 16, 33, 50, 100, -1]"
				+ " [1, 16, 33, 50, 60, -1]", Link.wrote(dongle));
	}

	@Test
	public void dimmerIgnoresBackAndDisconnectsOnlyWhenConfirmed() {
		Link.start(dongle);
		WhiteLightControlDim light = Link.open(WhiteLightControlDim.class);
		light.onBackPressed();
		assertFalse(light.isFinishing());
		assertEquals("Disconnect",
				shadowOf(light).getOptionsMenu().findItem(R.id.action_disconnected).getTitle());
		shadowOf(light).clickMenuItem(R.id.action_disconnected);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to disconnect the BLE connection ?",
				shadowOf(ask).getMessage().toString());
		assertTrue(dongle.connected);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
		assertFalse(dongle.connected);
		assertTrue(light.isFinishing());
		assertEquals(ItemsList.class.getName(),
				shadowOf(light).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lightactShowsItsLayout() {
		Lightact screen = Link.open(Lightact.class);
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
	}
}
