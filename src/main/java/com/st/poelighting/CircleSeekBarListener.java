/*
 * Told of each progress change of a CircularSeekBar; the dimmer and fan screens implement it.
 */
package com.st.poelighting;

import com.st.poelighting.circularseekbar.CircularSeekBar;

public interface CircleSeekBarListener {

	void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);
}
