package net.dalnovan.commons.session;

/**
 * A thread used to check if the client has received a message from the
 * server within the time it should have.
 */
public class KeepAliveThread implements Runnable {

	private KeepAliveTimer mTimer;
	/**
	 * Starts true, so isStop reports stopped until run begins.
	 */
	private volatile boolean mStop = true;
	/**
	 * Set by stop, so a stop that comes before run begins is still honoured.
	 */
	private volatile boolean mStopRequested = false;
	
	KeepAliveThread(KeepAliveTimer timer){
		mTimer = timer;
	}
	
	/**
	 * Keep alive runner method.
	 */
	@Override
	public void run() {

        // Control.
		mStop = false;
		// Polls about every 500 ms. An interrupt during that pause ends the loop.
		while(mStop == false && !mStopRequested)
		{
			// Check the time
			if ( mTimer != null ) {
				mTimer.checkTime();
			} else {
				// With no timer the loop ends at once.
				mStop = true;
				break;
			}
			
			// Sleep a little tiny bit.
			try {Thread.sleep(500);} catch (InterruptedException er) {
				mStop = true;
			}
		}
		mStop = true;
		mStopRequested = false;
	}

	public void stop() {
		mStopRequested = true;
		mStop = true;
	}
	
	public boolean isStop(){
		return mStop;
	}

}
