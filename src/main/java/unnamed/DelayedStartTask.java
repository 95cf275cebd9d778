/*
 * After a one-second pause, deals the cards through the static GameScreen.dealCards and then
 * starts the calling phase on the given screen.
 */
package unnamed;

/**
 * 延迟游戏开始时间
 * 
 * 
 */
final class DelayedStartTask implements Runnable {

	private final GameScreen target;

	DelayedStartTask(GameScreen gameScreen) {
		target = gameScreen;
	}

	public final void run() {
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		GameScreen.dealCards();
		target.startCalling();
	}
}
