/*
 * Counts GameScreen.countdown down once per second until it reaches zero, then calls
 * chooseLandlord and resets the counter to 3 for the next round.
 */
package unnamed;

/**
 * 叫地主倒计时
 * 
 * 
 */
final class CountdownTask implements Runnable {

	private final GameScreen target;

	CountdownTask(GameScreen gameScreen) {
		target = gameScreen;
	}

	public final void run() {
		while (true) {

			if (target.countdown > 0) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				target.countdown -= 1;
			} else
				break;
		}
		target.chooseLandlord();
		target.countdown = 3;
	}
}
