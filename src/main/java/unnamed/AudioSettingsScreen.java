/*
 * Shows a two-item audio settings menu: item 0 cycles the music mode through 0 to 3 and item 1
 * toggles sound effects, both kept in GameResources fields that MidiPlayer also reads. onShow
 * resets the selection and rewrites both labels from the stored settings. UP and DOWN move
 * selectedIndex with wraparound, while FIRE, LEFT, RIGHT or a tap on an item runs activateItem.
 * update drives bounce, which paintScreen uses to move the arrows, and the back command opens
 * MainMenuScreen(1).
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AudioSettingsScreen extends BaseScreen {
	private TextLabel backCommand;
	private int selectedIndex;
	private Label[] items;
	/** 选项文本 */
	private String[] labels = { "背景音乐:", "背景音效:" };
	private int bounce = 0;
	private int itemY;

	public AudioSettingsScreen() {
		this.backCommand = new TextLabel("返回", 1, true, false);

		this.addCommand(this.backCommand, false);

		// Items start one row (fontHeight + 10) above half of Screen.height and sit fontHeight
		// + 5 apart. Example: height 240 and fontHeight 16 give y values 94 and 115.
		this.itemY = (Screen.height >> 1) - (GameResources.fontHeight + 10);

		this.items = new Label[this.labels.length];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = new Label(this.labels[i], GameResources.font,
					-1);
			// Each item's left edge sits three font widths left of the screen centre; width 240
			// and fontWidth 12 give x 84.
			this.items[i].x = (Screen.width >> 1) - GameResources.fontWidth
					* 3;
			this.items[i].y = itemY
					+ (GameResources.fontHeight + 5)
					* i;
			this.items[i].selectable = true;
		}
	}

	public final void update(FrameTime frame, long now) {
		super.update(frame, now);

		// bounce steps through 1, 2, -1, -2, 0 and then repeats, a five-update cycle: 2 rises to 3
		// and flips to -1, and -2 falls to -3 and resets to 0.
		if (this.bounce >= 0) {
			this.bounce++;
			if (this.bounce > 2) {
				this.bounce = -1;
			}
		} else {
			this.bounce--;
			if (this.bounce < -2) {
				this.bounce = 0;
			}
		}
	}

	public final void onShow() {
		super.onShow();

		this.selectedIndex = 0;
		// Passing the current mode only refreshes the label and musicOn. Music restarts only when
		// the mode actually changes.
		this.applyMusicMode(GameResources.musicMode);
		if (GameResources.effectsOn) {
			this.items[1].setText(this.labels[1] + " 开");
		} else {
			this.items[1].setText(this.labels[1] + " 关");
		}
	}

	/** 设置或记录音乐模式 */
	private final void applyMusicMode(int musicMode) {
		switch (musicMode) {
		case 0:
			GameResources.musicOn = false;
			this.items[0].setText(this.labels[0] + " 关");
			break;

		case 1:
			GameResources.musicOn = true;
			this.items[0].setText(this.labels[0] + " 古典");
			break;

		case 2:
			GameResources.musicOn = true;
			this.items[0].setText(this.labels[0] + " 轻快");
			break;

		case 3:
			GameResources.musicOn = true;
			this.items[0].setText(this.labels[0] + " 曲调");
			break;

		// Any mode outside 0 to 3 keeps musicOn true while giving item 0 the same suffix as mode
		// 0.
		default:
			GameResources.musicOn = true;
			this.items[0].setText(this.labels[0] + " 关");
			break;
		}

		// musicMode holds the current music mode.
		if (GameResources.musicMode != musicMode) {
			GameResources.musicMode = musicMode;

			// The switch above has already set musicOn, so mode 0 halts the loop and modes 1 to 3
			// load and start a track; mode 2, for example, plays /audio/2.mid.
			if (GameResources.musicOn) {
				GameResources.midiPlayer.playLoop(GameResources.musicMode);
				GameResources.midiPlayer.play();
			} else {
				GameResources.midiPlayer.halt();
			}
		}
	}

	/**
	 * Both arrows are vertically centred on the selected item's row. The first has its right edge
	 * 5 pixels left of the item, and the second, the same image turned 180 degrees, has its left
	 * edge 5 pixels past the item's width. Adding bounce to one and subtracting it from the other
	 * moves both toward the item on positive bounce and away on negative.
	 */
	public final void paintScreen(Graphics g) {
		// 显示选择项
		g.drawImage(GameResources.currentArrowImage,
				this.items[this.selectedIndex].x - 5 + this.bounce,
				this.items[this.selectedIndex].y + (GameResources.fontHeight >> 1),
				Graphics.VCENTER | Graphics.RIGHT);

		g.drawRegion(GameResources.currentArrowImage, 0, 0,
				GameResources.currentArrowImage.getWidth(),
				GameResources.currentArrowImage.getHeight(), Sprite.TRANS_ROT180,
				this.items[this.selectedIndex].x + this.items[this.selectedIndex].width + 5
						- this.bounce,
				this.items[this.selectedIndex].y + (GameResources.fontHeight >> 1),
				Graphics.VCENTER | Graphics.LEFT);

		// 显示选项
		for (int i = 0; i < this.items.length; i++) {
			this.items[i].paint(g);
		}
	}

	private void activateItem() {
		switch (this.selectedIndex) {
		case 0:
			// From 3 the increment gives 4, which wraps to 0, so the cycle 0, 1, 2, 3, 0 ends by
			// turning music off.
			int musicMode = GameResources.musicMode + 1;
			if (musicMode > 3) {
				musicMode = 0;
			}

			this.applyMusicMode(musicMode);
			break;

		case 1:
			// effectsOn also gates MidiPlayer's effect and vibrate calls.
			GameResources.effectsOn = !GameResources.effectsOn;
			if (GameResources.effectsOn) {
				this.items[this.selectedIndex].setText(this.labels[this.selectedIndex]
						+ " 开");
			} else {
				this.items[this.selectedIndex].setText(this.labels[this.selectedIndex]
						+ " 关");
			}
			break;
		}
	}

	public final void onKey(int keyCode, int gameAction, boolean hasAction) {
		// Only keys with a game action are handled.
		if (!hasAction) {
			return;
		}

		switch (gameAction) {
		case Canvas.UP:
			this.selectedIndex--;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.labels.length - 1;
			}
			break;

		case Canvas.DOWN:
			this.selectedIndex++;
			if (this.selectedIndex >= this.labels.length) {
				this.selectedIndex = 0;
			}
			break;

		case Canvas.FIRE:
		case Canvas.LEFT:
		case Canvas.RIGHT:
			this.activateItem();
			break;

		default:
			break;
		}
	}

	protected final void onPointerPress(int x, int y) {
		for (int i = 0; i < this.items.length; i++) {
			// Items are tested in order, and the first hit is both selected and activated; a tap
			// outside every item changes nothing.
			if (this.items[i].contains(x, y)) {
				this.selectedIndex = i;
				this.activateItem();

				return;
			}
		}
	}

	public final void onCommand(TextLabel command) {
		if (command == this.backCommand) {
			new MainMenuScreen(1).show();
		}
	}

}
