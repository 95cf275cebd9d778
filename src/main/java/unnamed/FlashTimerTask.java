package unnamed;

final class FlashTimerTask implements Runnable {
    /**
     * The screen argument is not kept.
     */
    FlashTimerTask(GameScreen screen) {
    }

    /**
     * Raises passed for one second and blocks this thread meanwhile. An interrupt clears it
     * early.
     */
    public final void run() {
        GameResources.roomClient.passed = true;

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameResources.roomClient.passed = false;
    }
}
