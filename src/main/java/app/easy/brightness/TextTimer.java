package app.easy.brightness;

import android.os.SystemClock;

/**
 * Clears the percentage text once TIME_OUT passes without a setNewTime call.
 */
public class TextTimer extends Thread {
	static final int TIME_OUT = 1000;
	volatile long time = 0; // Time of the last timer reset
	volatile boolean running = true; // The flag indicated this thread end or not

	public TextTimer() {
		super();
		running = true;
	}

	public void setNewTime() { // whenever this function is called, it resets the timer
		time = System.currentTimeMillis();
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {

		time = System.currentTimeMillis();
		// Loops while still inside TIME_OUT. Polling every 250 ms means the text clears 1000 to
		// 1250 ms after the last reset.
		while (isWithinTimeOut()) {
			SystemClock.sleep(250);
		}
		ServiceBrightness.handler.sendEmptyMessage(ServiceBrightness.CloseLightNumber);
		running = false;
	}

	private boolean isWithinTimeOut() {
		return System.currentTimeMillis() - time < TIME_OUT;
	}
}
