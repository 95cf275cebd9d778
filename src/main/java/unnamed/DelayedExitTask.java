/*
 * Waits half a second, then makes the shared room client leave the room.
 */
package unnamed;

/**
 * 延迟断开房间连接
 * 
 * 
 */
final class DelayedExitTask implements Runnable {

	DelayedExitTask(RoomScreen roomScreen) {
	}

	public final void run() {
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		GameResources.roomClient.leaveRoom();
	}
}
