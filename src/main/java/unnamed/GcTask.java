/*
 * Timer task that requests a garbage collection each time it runs.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 垃圾回收
 * 
 * 
 */
final class GcTask extends TimerTask {

	public final void run() {
		System.gc();
	}
}
