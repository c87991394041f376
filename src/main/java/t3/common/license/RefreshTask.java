package t3.common.license;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final License refresher;

	RefreshTask (License refresher) {
		this.refresher = refresher;
	}

	// Runs the refresh on its own non-daemon thread.
	@Override
	public void run () {
		// Each timer tick starts a separate thread, so a slow refresh never holds up the timer's
		// own thread.
		Thread thread = new Thread(() -> {
			this.refresher.refresh();
		}, "License refresh (triggered by timer)");
		thread.setDaemon(false);
		thread.start();
	}
}
