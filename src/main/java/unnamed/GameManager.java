/*
 * Modal summary popup, 212 by 104 pixels, that shades the whole screen and draws a score table
 * over a background image. Up to three columns are filled from GameResources: the primary room
 * client whenever it exists, and the secondary and tertiary ones only when they are marked
 * occupied. Each column shows a shortened player name, then wins, losses and score for the mode
 * held in GameResources.gameMode. The single back button closes the dialog through onCommand.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Summary screen listing the names and scores of up to three players.
public final class GameManager extends PopupDialog implements ButtonListener {
	/**
	 * The only command on the dialog; onCommand compares by reference against this exact label.
	 */
	private TextLabel backButton = new TextLabel("返回", 1, true, false);
	private static GameManager instance;
	/**
	 * Loaded once from the resource /summary.png; if loading throws, the error is printed and the
	 * field stays null.
	 */
	private Image summaryImage;
	/**
	 * Scratch field reused for each column's shortened name; after a paint it holds the last name
	 * drawn.
	 */
	private String label;

	private GameManager() {
		super(212, 104);
		try {
			summaryImage = Image.createImage("/summary.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Routes the back button to onCommand.
		eventHandler = this;
		super.addCommand(backButton, false);
	}

	/**
	 * Lazily created and then shared, so the back button and image are set up once for all
	 * showings.
	 */
	public static final GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}

	/**
	 * Positions are relative to a vertically centred box whose top is (screenHeight - viewHeight)
	 * / 2, e.g. 56 for a 320-pixel screen and a 208-pixel view. Each column's rows sit 4, 31, 58
	 * and 83 pixels below that top, plus offsetY.
	 */
	public final void paintContent(Graphics g) {
		// The mask image is drawn once per pixel row over the full screen height, centred
		// horizontally, to shade everything behind the popup; a 320-pixel-tall screen takes 320
		// draws.
		for (int y = 0; y < Screen.height; ++y) {
			g.drawImage(GameResources.blackMaskImage, Screen.width >> 1, y, Graphics.TOP | Graphics.HCENTER);
		}

		// Subtraction binds tighter than the shift, so this halves the difference: viewHeight 120
		// and height 100 give 10.
		int offsetY = GameResources.viewHeight - height >> 1;
		// The background image is centred on screenWidth and starts 2 pixels above the name row.
		g.drawImage(summaryImage, GameResources.screenWidth >> 1, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 2 + offsetY, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.setFont(GameResources.font);
		if (GameResources.roomClient != null) {
			// Names over five characters are cut to five plus "..": "Alexander" becomes "Alexa..",
			// while "Bob" is kept as is.
			if (GameResources.roomClient.info.name.length() > 5) {
				label = GameResources.roomClient.info.name.substring(0, 5) + "..";
			} else {
				label = GameResources.roomClient.info.name;
			}

			// The first column starts 72 pixels left of centre; the second and third start at
			// centre - 12 and centre + 48, so the columns are 60 pixels apart.
			g.drawString(label, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
			// gameMode 1, 2 or 3 picks which three scores are shown; any other value shows the name
			// alone.
			switch (GameResources.gameMode) {
				case 1:
					// Single mode: wins, losses and score go in the rows at 31, 58 and 83.
					g.drawString("" + GameResources.roomClient.info.singleWins, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.info.singleLosses, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.info.singleScore, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					// Two-player mode uses the same three rows with the two-player counters.
					g.drawString("" + GameResources.roomClient.info.twoPlayerWins, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.info.twoPlayerLosses, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.info.twoPlayerScore, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					// Three-player mode uses the same three rows with the three-player counters.
					g.drawString("" + GameResources.roomClient.info.threePlayerWins, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.info.threePlayerLosses, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.roomClient.info.threePlayerScore, GameResources.screenWidth / 2 - 72, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}

		// Unlike the primary client, this column also needs occupied to be true, so an empty seat
		// leaves its column blank.
		if (GameResources.secondaryRoomClient != null && GameResources.secondaryRoomClient.occupied) {
			if (GameResources.secondaryRoomClient.info.name.length() > 5) {
				label = GameResources.secondaryRoomClient.info.name.substring(0, 5) + "..";
			} else {
				label = GameResources.secondaryRoomClient.info.name;
			}

			// Same row offsets as the first column, moved to x = centre - 12.
			g.drawString(label, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
			switch (GameResources.gameMode) {
				case 1:
					g.drawString("" + GameResources.secondaryRoomClient.info.singleWins, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.info.singleLosses, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.info.singleScore, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawString("" + GameResources.secondaryRoomClient.info.twoPlayerWins, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.info.twoPlayerLosses, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.info.twoPlayerScore, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawString("" + GameResources.secondaryRoomClient.info.threePlayerWins, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.info.threePlayerLosses, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.secondaryRoomClient.info.threePlayerScore, GameResources.screenWidth / 2 - 12, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}

		// Third column, under the same occupied rule as the second.
		if (GameResources.tertiaryRoomClient != null && GameResources.tertiaryRoomClient.occupied) {
			if (GameResources.tertiaryRoomClient.info.name.length() > 5) {
				label = GameResources.tertiaryRoomClient.info.name.substring(0, 5) + "..";
			} else {
				label = GameResources.tertiaryRoomClient.info.name;
			}

			// Same rows again, at x = centre + 48.
			g.drawString(label, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
			switch (GameResources.gameMode) {
				case 1:
					g.drawString("" + GameResources.tertiaryRoomClient.info.singleWins, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.info.singleLosses, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.info.singleScore, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.drawString("" + GameResources.tertiaryRoomClient.info.twoPlayerWins, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.info.twoPlayerLosses, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.info.twoPlayerScore, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					g.drawString("" + GameResources.tertiaryRoomClient.info.threePlayerWins, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 31 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.info.threePlayerLosses, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 58 + offsetY, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + GameResources.tertiaryRoomClient.info.threePlayerScore, GameResources.screenWidth / 2 + 48, (GameResources.screenHeight - GameResources.viewHeight) / 2 + 83 + offsetY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}
	}

	/**
	 * Only the back button reacts; any other label passed in is ignored.
	 */
	public final void onCommand(TextLabel button) {
		if (button == backButton) {
			super.dismiss();
		}
	}

}
