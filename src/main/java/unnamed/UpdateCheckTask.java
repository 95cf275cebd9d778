package unnamed;

final class UpdateCheckTask implements Runnable {

	private final boolean firstCheck;

	private final MainMenuScreen owner;

	UpdateCheckTask(MainMenuScreen menu, boolean isFirstCheck) {
		owner = menu;
		firstCheck = isFirstCheck;
	}

	public final void run() {
		// checking stays true through both half-second pauses and the check itself.
		owner.checking = true;
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int updateStatus = UpdateChecker.checkUpdate(firstCheck);
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		owner.checking = false;
		// Status 1 and 2 record a new update-check count and a fresh TimeClock in CardHistory. Status 0
		// restarts the check once when one is pending, and 3, 4 and others show the offline
		// message.
		switch (updateStatus) {
		case 1:
			ConfirmDialog.getInstance(owner).setMessage("存在新版本，是否下载？");
			// The count is bumped before it is pushed, so each recorded check gets a distinct
			// value.
			GameResources.updateCheckCount += 1L;
			CardHistory.saveCheckCount(GameResources.updateCheckCount);
			GameResources.clock = new TimeClock();
			CardHistory.saveCheckDate(GameResources.clock);
			break;

		case 0:
			if (MainMenuScreen.isCheckPending()) {
				MainMenuScreen.clearCheckPending(false);
				owner.startUpdateCheck(firstCheck);
			} else {
				MessagePopup.getInstance().show("暂未连接到升级服务器，需要查看新版本，请登录www.update.example", null);
			}
			return;

		case 2:
			MessagePopup.getInstance().show("暂时没有新版本", null);
			GameResources.updateCheckCount += 1L;
			CardHistory.saveCheckCount(GameResources.updateCheckCount);
			GameResources.clock = new TimeClock();
			CardHistory.saveCheckDate(GameResources.clock);
			break;

		case 3:
			MessagePopup.getInstance().show("暂未连接到升级服务器，需要查看新版本，请登录www.update.example", null);
			return;

		case 4:
			MessagePopup.getInstance().show("暂未连接到升级服务器，需要查看新版本，请登录www.update.example", null);
			return;

		default:
			MessagePopup.getInstance().show("暂未连接到升级服务器，需要查看新版本，请登录www.update.example", null);
			break;
		}
	}
}
