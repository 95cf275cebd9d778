/*
 * Slides the game screen's message left by 10 pixels every 100 ms, and once messageX drops below
 * -50 it hides the message and stops.
 */
package unnamed;

/**
 * 提示信息淡出
 * 
 * 
 */
final class FadeTask implements Runnable {

	private final GameScreen target;

	FadeTask(GameScreen gameScreen) {
		target = gameScreen;
	}

	public final void run() {
		while (true) {
			target.messageX -= 10;
			if (target.messageX < -50) {
				target.messageShowing = false;
				return;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
