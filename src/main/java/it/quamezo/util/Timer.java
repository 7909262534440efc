package it.quamezo.util;

import java.util.Locale;

/**
 * Measures how long a job lasts: start(), stop(), then the duration as text. Before stop() the
 * duration runs up to now.
 */
public class Timer {

	private long startMillis;
	private long stopMillis;

	public void start() {
		startMillis = System.currentTimeMillis();
		stopMillis = 0;
	}

	public void stop() {
		stopMillis = System.currentTimeMillis();
	}

	private long getDurataMillis() {
		// 0 when start() was never called.
		if (startMillis == 0) return 0;
		return (stopMillis == 0 ? System.currentTimeMillis() : stopMillis) - startMillis;
	}

	/** the duration in seconds, e.g. "83,412 sec" */
	public String getDurata() {
		// Locale.ITALY gives a decimal comma: 83412 ms gives "83,412 sec".
		return String.format(Locale.ITALY, "%.3f sec", getDurataMillis() / 1000.0);
	}

	/** the duration as hours, minutes and seconds, e.g. "1:02:05" */
	public String getDurataHourMin() {
		long sec = getDurataMillis() / 1000;
		// 3725 s gives "1:02:05"; hours go past 24 unwrapped.
		return String.format("%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}
}
