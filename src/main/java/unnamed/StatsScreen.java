/*
 * update advances a bob offset on each tick. paintScreen draws fixed labels, the two arrows and,
 * when a role exists, that role's name and totals for the current mode. Key or touch input changes
 * the mode, and the back command opens the main menu. The arrow boxes are computed once in the
 * constructor from screen and font size, so later size changes do not move them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows the win, loss and score totals for one of three play modes. The arrows, or LEFT and RIGHT,
 * step between the modes.
 */
public final class StatsScreen extends BaseScreen
{
	/**
	 * The back command; onCommand matches it by reference.
	 */
	private TextLabel backButton = new TextLabel("返回", 1, true, false);
	/**
	 * Selected mode: 1 single, 2 two-player, 3 three-player; onKey keeps it within 1..3.
	 */
	private int mode = 1;
	/**
	 * Index 0 is the left arrow and 1 the right. Only their x and y are read, as draw anchors and
	 * as touch-zone origins.
	 */
	private HitBox arrows[];
	/**
	 * Bob offset shared by both arrows and the mode title; update sets its cycle.
	 */
	private int offset = 0;
	
    public StatsScreen()
    {
        super.addCommand(backButton, false);
        arrows = new HitBox[2];
        // Both arrows sit 3 font widths either side of centre on the mode title's row. With a 240
        // px width and a 12 px font width, x is 84 and 156.
        arrows[0] = new HitBox(GameResources.screenWidth / 2 - 3 * GameResources.fontWidth, GameResources.screenHeight / 2 - 3 * GameResources.fontHeight - 25, 16, 16);
        arrows[1] = new HitBox(GameResources.screenWidth / 2 + 3 * GameResources.fontWidth, GameResources.screenHeight / 2 - 3 * GameResources.fontHeight - 25, 16, 16);
    }
    
	public final void update(FrameTime frame, long now)
    {
        super.update(frame, now);
        // Counts up to 2, jumps to -1, counts down to -2, then returns to 0. Starting from 0, the
        // ticks give 1, 2, -1, -2, 0, a five-tick cycle.
        if (offset >= 0)
        {
        	++offset;
        	if (offset > 2)
        		offset = -1;
        }
        else
        {
        	--offset;
        	if (offset < -2)
        		offset = 0;
        }
    }
    
	public final void paintScreen(Graphics g)
    {
        // Rows sit fontHeight + 10 apart, from two rows above centre to one below. With a 16 px
        // font and a 320 px height, their bottoms are at 108, 134, 160 and 186. Labels end 5 px
        // left of centre, and values start 5 px right of it.
        g.setColor(0xFFFFFF);
        g.setFont(GameResources.font);
        g.drawString("角色名称:", GameResources.screenWidth / 2 - 5, GameResources.screenHeight / 2 - 2 * (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString("赢的次数:", GameResources.screenWidth / 2 - 5, GameResources.screenHeight / 2 - (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString("输的次数:", GameResources.screenWidth / 2 - 5, GameResources.screenHeight / 2, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString("总的分数:", GameResources.screenWidth / 2 - 5, GameResources.screenHeight / 2 + (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.RIGHT);
    	// The left arrow is the image turned 180 degrees, so one image serves both arrows. The
    	// offsets have opposite signs, so the arrows move in mirror.
    	g.drawRegion(GameResources.arrowImage, 0, 0, 16, 16, Sprite.TRANS_ROT180, arrows[0].x + offset, arrows[0].y, Graphics.BOTTOM | Graphics.RIGHT);
    	g.drawImage(GameResources.arrowImage, arrows[1].x - offset, arrows[1].y, Graphics.BOTTOM | Graphics.LEFT);
        // Labels and arrows always draw, but values only when role exists.
        if (GameResources.role != null)
        {
        	g.setColor(0xFFFFFF);
	        switch (mode)
	        {
	        case 1:
	            // The title starts on the arrows' row and bobs up and down by the same offset the
	            // arrows move sideways.
	            g.drawString("单人模式", GameResources.screenWidth / 2, GameResources.screenHeight / 2 - 3 * GameResources.fontHeight - 25 + offset, Graphics.BOTTOM | Graphics.HCENTER);
	            g.drawString(GameResources.role.name, GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 - 2 * (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);
	            // Counts are printed in decimal with no padding, so longer numbers extend
	            // rightward from the value column.
	            g.drawString(Long.toString(GameResources.role.singleWins), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 - (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.singleLosses), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.singleScore), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 + (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);	        	
	            break;
	        case 2:
	            g.drawString("双人模式", GameResources.screenWidth / 2, GameResources.screenHeight / 2 - 3 * GameResources.fontHeight - 25 + offset, Graphics.BOTTOM | Graphics.HCENTER);
	            g.drawString(GameResources.role.name, GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 - 2 * (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.twoPlayerWins), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 - (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.twoPlayerLosses), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.twoPlayerScore), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 + (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);	        	
	        	break;
	        case 3:
	            g.drawString("三人模式", GameResources.screenWidth / 2, GameResources.screenHeight / 2 - 3 * GameResources.fontHeight - 25 + offset, Graphics.BOTTOM | Graphics.HCENTER);
	            g.drawString(GameResources.role.name, GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 - 2 * (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.threePlayerWins), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 - (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.threePlayerLosses), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
	            g.drawString(Long.toString(GameResources.role.threePlayerScore), GameResources.screenWidth / 2 + 5, GameResources.screenHeight / 2 + (GameResources.fontHeight + 10), Graphics.BOTTOM | Graphics.LEFT);	        	
	        	break;
	        }
        }
    }
    
	public final void onKey(int keyCode, int gameAction, boolean hasAction)
    {
		// Only keys with a game action count. RIGHT steps forward and LEFT back, and mode wraps within 1..3.
		if (hasAction)
	        switch (gameAction)
	        {
	        case Canvas.RIGHT:
	            // From 3, RIGHT gives 4, which wraps to 1; from 1, LEFT gives 0, which wraps to 3.
	            mode++;
	            if (mode > 3)
	                mode = 1;
	            break;
	        case Canvas.LEFT:
	            mode--;
	            if (mode < 1)
	                mode = 3;
	            break;
	        }
    }
    
	/**
	 * onKey does not read the key codes 2 and 5 passed here; only the game action decides the
	 * step.
	 */
	protected final void onPointerPress(int x, int y)
    {
        // Touch zones are 36x36, a 10 px margin around each 16x16 arrow, which hangs above its
        // point and to its left (BOTTOM|RIGHT) or right (BOTTOM|LEFT). Each call inside a zone
        // steps the mode once.
        if (Util.containsPoint(arrows[0].x - 26, arrows[0].y - 26, 36, 36, x, y))
            onKey(2, Canvas.LEFT, true);
        else if (Util.containsPoint(arrows[1].x - 10, arrows[1].y - 26, 36, 36, x, y))
            onKey(5, Canvas.RIGHT, true);
    }		

    public final void onCommand(TextLabel command)
    {
        // Any other command is ignored.
        if (command == backButton)
            new MainMenuScreen(2).show();
    }    
}
