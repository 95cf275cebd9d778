/*
 * Holds the screen's noMoreCards flag true for 1.5 seconds by sleeping on the calling thread; an
 * interrupt clears it early.
 */
package unnamed;

final class FlagResetTask implements Runnable {
    private final GameScreen owner;

    FlagResetTask(GameScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        this.owner.noMoreCards = true;

        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.owner.noMoreCards = false;
    }
}
