package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Summary screen listing the names and scores of up to three players.
public final class GameManager extends Screen implements ButtonListener {
	private TextLabel backButton = new TextLabel("返回", 1, true, false);
	private static GameManager instance;
	private Image summaryImage;
	private String label;

	private GameManager() {
		super(212, 104);
		try {
			summaryImage = Image.createImage("/summary.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Makes this screen the current one as soon as it is built.
		current = this;
		super.addWidget(backButton, false);
	}

	public static final GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}

	/**
	 * Draws up to three columns, 60 pixels apart, each with a name at row +4 and three scores at
	 * rows +31, +58 and +83.
	 */
	public final void paint(Graphics g) {
		// The mask image is drawn once for every screen row to cover the whole height.
		for (int y = 0; y < ScreenSize.height; ++y) {
			g.drawImage(GameResources.blackMaskImage, ScreenSize.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
		}

		// Subtraction binds tighter than the shift, so this halves the difference: maskRows 120
		// and itemHeight 100 give 10.
		int offsetY = GameResources.maskRows - itemHeight >> 1;
		g.drawImage(summaryImage, GameResources.mode >> 1, (GameResources.statusX - GameResources.maskRows) / 2 + 2 + offsetY, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.setFont(GameResources.font);
		if (GameResources.roomClient != null) {
			// Names longer than five characters are cut: "abcdefg" is shown as "abcde..".
			if (GameResources.roomClient.player.name.length() > 5) {
				label = GameResources.roomClient.player.name.substring(0, 5) + "..";
			} else {
				label = GameResources.roomClient.player.name;
			}

			g.drawString(label, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
			// counter 1, 2 or 3 picks which three scores are shown; any other value shows the name
			// alone.
			switch (GameResources.counter) {
				case 1:
					g.drawString("" + GameResources.roomClient.player.scoreA, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.player.scoreB, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.player.scoreC, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawString("" + GameResources.roomClient.player.scoreD, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.player.scoreE, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.player.scoreF, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawString("" + GameResources.roomClient.player.scoreG, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.player.scoreH, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.player.scoreI, GameResources.mode / 2 - 72, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}

		// The second and third columns appear only while their client is active; the first needs
		// only a client.
		if (GameResources.secondaryRoomClient != null && GameResources.secondaryRoomClient.active) {
			if (GameResources.secondaryRoomClient.player.name.length() > 5) {
				label = GameResources.secondaryRoomClient.player.name.substring(0, 5) + "..";
			} else {
				label = GameResources.secondaryRoomClient.player.name;
			}

			g.drawString(label, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
			switch (GameResources.counter) {
				case 1:
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreA, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreB, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreC, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreD, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreE, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreF, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreG, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreH, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.player.scoreI, GameResources.mode / 2 - 12, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}

		if (GameResources.tertiaryRoomClient != null && GameResources.tertiaryRoomClient.active) {
			if (GameResources.tertiaryRoomClient.player.name.length() > 5) {
				label = GameResources.tertiaryRoomClient.player.name.substring(0, 5) + "..";
			} else {
				label = GameResources.tertiaryRoomClient.player.name;
			}

			g.drawString(label, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
			switch (GameResources.counter) {
				case 1:
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreA, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreB, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreC, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreD, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreE, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreF, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreG, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreH, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.player.scoreI, GameResources.mode / 2 + 48, (GameResources.statusX - GameResources.maskRows) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}
	}

	/**
	 * Only the back button closes this screen.
	 */
	public final void onCommand(TextLabel button) {
		if (button == backButton) {
			super.dismiss();
		}
	}

}
