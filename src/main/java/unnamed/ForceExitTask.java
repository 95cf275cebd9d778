package unnamed;

/**
 * Waits one second, then ends the game on the owning screen.
 */
final class ForceExitTask implements Runnable {
    private final GameScreen owner;

    ForceExitTask(GameScreen host) {
        this.owner = host;
    }

    public final void run() {
        // An interrupt only shortens the wait, and endGame still runs.
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        this.owner.endGame();
    }
}
