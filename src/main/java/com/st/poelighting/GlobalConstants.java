/*
 * Shared protocol constants; FanControl uses START_COMMAND as the first byte of each fan speed
 * command, and WhiteLightControlDim builds its six-byte lamp command from them.
 */
package com.st.poelighting;

public class GlobalConstants {

	public static final int START_COMMAND = 0x01;
	public static final int END_COMMAND = 0xFF;
	public static final int DATA_FROM_APP = 0x10;
	public static final int COMMAND_ON = 0x21;
	public static final int COMMAND_OFF = 0x22;
	public static final int DEFAULT_POSITION = 100;
	public static final int BRIGHTNESS_MSB = 50;
	public static final int BRIGHTNESS_LSB = 50;
}
