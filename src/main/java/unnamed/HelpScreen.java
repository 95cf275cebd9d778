/*
 * Shows three help pages (controls, rules, team) that are word-wrapped once in the constructor and
 * then drawn line by line. Left and right keys switch pages and reset the scroll, up and down
 * scroll by half the view height, and every key call clamps scrollY between the page's minScrollY
 * entry and 20. update steps animFrame each frame, and paintScreen adds it to the arrow and title
 * positions so they bob. Pointer presses near an arrow are turned into LEFT or RIGHT calls to
 * onKey, and the back command opens the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class HelpScreen extends BaseScreen {

	private TextLabel backButton = new TextLabel("返回", 1, true, false);

	/**
	 * Height of the help area: the view height minus the menu bar, the ad banner and a 2-pixel gap.
	 */
	private int contentHeight = GameResources.viewHeight - MenuBar.barHeight - 2
			- BaseScreen.adBanner.getHeight();
	/**
	 * Stays in 0 to 2, the range onKey clamps to and the pageTexts index.
	 */
	private int pageIndex = 0;
	
	private String[][] pageTexts;
	
	/**
	 * Lowest allowed scrollY per page: 20 when the page fits, otherwise low enough that the last
	 * line ends at the bottom of the clip.
	 */
	private int[] minScrollY;
	// text starts 20 pixels below the top of the content area, under the page title
	private int scrollY = 20;
	/**
	 * Cycles through 1, 2, -1, -2, 0 and repeats, used as a pixel offset.
	 */
	private int animFrame = 0;
	
	/**
	 * Index 0 is the left arrow and index 1 the right arrow, placed three font widths either side
	 * of the screen center.
	 */
	private HitBox[] arrowButtons;
			
	public HelpScreen() {
		pageTexts = new String[3][];
		String[] textContent = new String[3];
		
		textContent[0] = "  首次游戏请创建用户。P1创建房间,等待其他游戏者加入,满三人后开始游戏。\n"
				+ "  左键:出牌  右键:不出\n"
				+ "  上下左右:选择\n"
				+ "  确定键:确认选择\n"
				+ "  数字键:1出牌提示 3选择取消 7音乐设置 9表情选择\n"
				+ "  友情提示:三人模式第一个人创建房间,第二个人搜索房间并进入房间后,第三个人才能开始搜索房间,再选择加入的房间"
				+ "(如果出现不能进入游戏的情况,先退出游戏,手工开启蓝牙后再进入游戏)";
		
		textContent[1] = "发牌\n一副牌54张,每人17张,3张做底牌\n"
				+ "叫牌\n叫牌轮流进行,可叫 \"1分\",\"2分\",\"3分\",\"不叫\",只能往高叫分或不叫。如果都不叫,则重来\n"
				+ "出牌\n地主首先出牌,然后逆时针顺序出牌。某一玩家出完牌时结束本局 \n"
				+ "牌型\n火箭：双王\n炸弹：如:7777\n单牌：单个牌\n对牌：如:44\n三张牌：如:三个J "
				+ "\n三带一：如:333+6或444+99 \n单顺：45678或78910JQK\n双顺：三对或更多的连续对牌\n三顺：连续三张牌 如:333444 "
				+ "\n飞机带翅膀：如:444555+79或333444555+7799JJ \n四带二：四张牌＋两手牌 如:5555+3+8 或 4444+55+77\n"
				+ "牌型的大小\n火箭>炸弹>其他;其他牌必须牌型相同且张数相同才能比大小\n单牌:大王>小王>2>A>K>Q>J>10>9>8>7>6>5>4>3\n积分 \n"
				+ "底分：叫牌的分数 \n倍数：初始为1,炸弹翻倍\n";
		
		textContent[2] = "  蓝牙斗地主\n  Java版\n  版本：V1.7\n  示例游戏团队\n"
				+ "  更多精彩敬请关注\n  www.games.example";

		
		// Each page is wrapped to viewWidth pixels wide, which is the same width as the text clip in
		// paintScreen.
		pageTexts[0] = Util.wrapText(textContent[0], GameResources.viewWidth, GameResources.font);
		pageTexts[1] = Util.wrapText(textContent[1], GameResources.viewWidth, GameResources.font);
		pageTexts[2] = Util.wrapText(textContent[2], GameResources.viewWidth, GameResources.font);
		
		// Height of the clipped text area under the 20-pixel title band.
		int scrollRange = contentHeight - 20;
		
		minScrollY= new int[3];
		// Example: 30 lines at fontHeight 12 give 420 pixels; with scrollRange 200 the limit is
		// 200 - 420 + 20 = -200, so the last line ends at offset 220, the clip bottom.
		minScrollY[0] = (GameResources.fontHeight + 2) * pageTexts[0].length;
		minScrollY[0] = minScrollY[0] < scrollRange ? 0 : scrollRange - minScrollY[0];
		minScrollY[0] += 20;
		
		minScrollY[1] = (GameResources.fontHeight + 2) * pageTexts[1].length;
		minScrollY[1] = minScrollY[1] < scrollRange ? 0 : scrollRange - minScrollY[1];
		minScrollY[1] += 20;
		
		minScrollY[2] = (GameResources.fontHeight + 2) * pageTexts[2].length;
		minScrollY[2] = minScrollY[2] < scrollRange ? 0 : scrollRange - minScrollY[2];
		minScrollY[2] += 20;
		
		this.addCommand(this.backButton, false);
		
		arrowButtons = new HitBox[2];
		arrowButtons[0] = new HitBox((GameResources.screenWidth / 2) - 3 * GameResources.fontWidth,
				(GameResources.screenHeight - GameResources.viewHeight) / 2 + 10,
				16, 16);
		arrowButtons[1] = new HitBox((GameResources.screenWidth / 2) + 3 * GameResources.fontWidth,
				(GameResources.screenHeight - GameResources.viewHeight) / 2 + 10,
				16, 16);
	}
	
	public final void update(FrameTime frame, long now)
	{
		super.update(frame, now);
		
		// Counts up to 2, then flips to -1 and counts down to -2 before returning to 0.
		if (animFrame >= 0) {
			animFrame = animFrame + 1;
			if(animFrame > 2) {
				animFrame = -1;
			}
		} else {
			animFrame = animFrame - 1;
			if(animFrame < -2) {
				animFrame = 0;
			}
		}
	}
	
	public final void paintScreen(Graphics g) {
		// The full-screen clip lets the title and arrows draw outside the text area, which is
		// clipped later.
		g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
		g.setColor(0xFFFFCC00);
		g.setFont(GameResources.font);
		
		switch(this.pageIndex) {
		// The first page draws only the right arrow, the middle page both, and the last only the
		// left.
		case 0: {
			g.drawImage(GameResources.arrowImage,
					arrowButtons[1].x + animFrame, arrowButtons[1].y, Graphics.LEFT | Graphics.VCENTER);
			g.drawString("操作说明", GameResources.screenWidth / 2,
					(GameResources.screenHeight - GameResources.viewHeight) / 2
							+ 2
							+ animFrame,
					Graphics.HCENTER | Graphics.TOP);
			break;
		}
		case 1: {
			g.drawImage(GameResources.arrowImage,
					arrowButtons[1].x + animFrame, arrowButtons[1].y, Graphics.LEFT | Graphics.VCENTER);
			// The arrow image is rotated 180 degrees to point left and is anchored by its right
			// edge.
			g.drawRegion(GameResources.arrowImage, 0, 0,
					16, 16,
					Sprite.TRANS_ROT180, arrowButtons[0].x - animFrame,
					arrowButtons[0].y, Graphics.RIGHT | Graphics.VCENTER);
			g.drawString("游戏规则", GameResources.screenWidth / 2,
					(GameResources.screenHeight - GameResources.viewHeight) / 2
							+ 2
							+ animFrame,
					Graphics.HCENTER | Graphics.TOP);
			break;
		}
		case 2: {
			g.drawRegion(GameResources.arrowImage, 0, 0,
					16, 16,
					Sprite.TRANS_ROT180, arrowButtons[0].x + animFrame,
					arrowButtons[0].y, Graphics.RIGHT | Graphics.VCENTER);
			g.drawString("开发团队", GameResources.screenWidth / 2,
					(GameResources.screenHeight - GameResources.viewHeight) / 2
							+ 2
							+ animFrame,
					Graphics.HCENTER | Graphics.TOP);
			break;
		}
		}

		int xOffset = (GameResources.screenWidth - GameResources.viewWidth) / 2;
		int yOffset = (GameResources.screenHeight - GameResources.viewHeight) / 2;
		// The clip height equals scrollRange, so lines scrolled above the title band or below the
		// area are hidden.
		g.setClip(xOffset, yOffset + 20,
				GameResources.viewWidth, this.contentHeight - 20);
		g.setColor(0xFFFFFFFF);
		
		for (int i = 0; i < this.pageTexts[pageIndex].length; i++) {
			// The line pitch of fontHeight + 2 matches the one used to compute minScrollY.
			g.drawString(this.pageTexts[pageIndex][i], xOffset, yOffset + this.scrollY
					+ ((GameResources.fontHeight + 2) * i),
					Graphics.LEFT | Graphics.TOP);
		}
	}
	
	public final void onKey(int keyCode, int gameAction, boolean hasAction) {
		if(hasAction) {
			switch (gameAction) {
			case Canvas.LEFT: {
				pageIndex--;
				if (pageIndex < 0) {
					pageIndex = 0;
				}
				this.scrollY = 20;
				break;
			}
			case Canvas.RIGHT: {
				pageIndex++;
				if (pageIndex > 2) {
					pageIndex = 2;
				}
				this.scrollY = 20;
				break;
			}
			case Canvas.DOWN: {
				// Lowering scrollY moves the text up; the clamp below stops it at minScrollY.
				this.scrollY = this.scrollY - (GameResources.viewHeight / 2);
				break;
			}
			case Canvas.UP: {
				this.scrollY = this.scrollY + (GameResources.viewHeight / 2);
				break;
			}
			}
		}
		// The clamp runs on every call, including keys it ignores. It keeps scrollY between the
		// page's lower limit and 20.
		if (this.scrollY < this.minScrollY[pageIndex]) {
			this.scrollY = this.minScrollY[pageIndex];
		} else if (this.scrollY > 20) {
			this.scrollY = 20;
		}
		super.refresh();
	}
	
	protected final void onPointerPress(int x, int y) {
		// Each touch area is 36 pixels square, reaching 10 pixels beyond the 16-pixel arrow box on
		// every side; onKey only uses the game action, not the key code passed.
		if (Util.containsPoint(arrowButtons[0].x - 10, arrowButtons[0].y - 10,
				36, 36, x, y)) {
			onKey(2, Canvas.LEFT, true);
			return;
		}
		if (Util.containsPoint(arrowButtons[1].x - 10, arrowButtons[1].y - 10,
				36, 36, x, y)) {
			onKey(5, Canvas.RIGHT, true);
			return;
		}
	}
	
	public final void onCommand(TextLabel command) {
		if ( command == this.backButton ) {
			new MainMenuScreen(0).show();
		}
	}
}
