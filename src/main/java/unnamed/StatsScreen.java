package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the win, loss and score totals for one of three play modes. The arrows, or keys 2 and 5,
 * step between the modes.
 */
public final class StatsScreen extends BaseScreen
{
	private TextLabel backButton = new TextLabel("返回", 1, true, false);
	private int mode = 1;
	private HitBox arrows[];
	/**
	 * This is the arrow and title bob. It always stays within -2..2.
	 */
	private int offset = 0;
	
    public StatsScreen()
    {
        super.addPanel(backButton, false);
        arrows = new HitBox[2];
        // Both arrows sit on the same row as the mode title, three font widths either side of the
        // centre.
        arrows[0] = new HitBox(GameResources.mode / 2 - 3 * GameResources.fontWidth, GameResources.statusX / 2 - 3 * GameResources.fontHeight - 25, 16, 16);
        arrows[1] = new HitBox(GameResources.mode / 2 + 3 * GameResources.fontWidth, GameResources.statusX / 2 - 3 * GameResources.fontHeight - 25, 16, 16);
    }
    
	public final void update(FrameTime paramFrameTime, long paramLong)
    {
        super.update(paramFrameTime, paramLong);
        // Successive updates give 1, 2, -1, -2, 0, then the cycle repeats, one full bob every five
        // updates.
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
    
	public final void paintContent2(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.setFont(GameResources.font);
        // Labels are anchored BOTTOM|RIGHT 5 px left of centre, and values BOTTOM|LEFT 5 px right
        // of it. Rows are fontHeight + 10 apart.
        g.drawString("角色名称:", GameResources.mode / 2 - 5, GameResources.statusX / 2 - 2 * (GameResources.fontHeight + 10), 40);
        g.drawString("赢的次数:", GameResources.mode / 2 - 5, GameResources.statusX / 2 - (GameResources.fontHeight + 10), 40);
        g.drawString("输的次数:", GameResources.mode / 2 - 5, GameResources.statusX / 2, 40);
        g.drawString("总的分数:", GameResources.mode / 2 - 5, GameResources.statusX / 2 + (GameResources.fontHeight + 10), 40);
    	// Transform 3 is Sprite.TRANS_ROT180, so one image serves both arrows. The offsets have
    	// opposite signs, so the arrows move in mirror.
    	g.drawRegion(GameResources.arrowImage, 0, 0, 16, 16, 3, arrows[0].x + offset, arrows[0].y, 40);
    	g.drawImage(GameResources.arrowImage, arrows[1].x - offset, arrows[1].y, 36);
        // Labels and arrows always draw, but values only when gameView exists.
        if (GameResources.gameView != null)
        {
        	g.setColor(0xFFFFFF);
	        switch (mode)
	        {
	        case 1:
	            // The title bobs vertically with the same offset as the arrows.
	            g.drawString("单人模式", GameResources.mode / 2, GameResources.statusX / 2 - 3 * GameResources.fontHeight - 25 + offset, 33);
	            g.drawString(GameResources.gameView.name, GameResources.mode / 2 + 5, GameResources.statusX / 2 - 2 * (GameResources.fontHeight + 10), 36);
	            g.drawString(Long.toString(GameResources.gameView.exp), GameResources.mode / 2 + 5, GameResources.statusX / 2 - (GameResources.fontHeight + 10), 36);
	            g.drawString(Long.toString(GameResources.gameView.gold), GameResources.mode / 2 + 5, GameResources.statusX / 2, 36);
	            g.drawString(Long.toString(GameResources.gameView.attack), GameResources.mode / 2 + 5, GameResources.statusX / 2 + (GameResources.fontHeight + 10), 36);	        	
	            break;
	        case 2:
	            g.drawString("双人模式", GameResources.mode / 2, GameResources.statusX / 2 - 3 * GameResources.fontHeight - 25 + offset, 33);
	            g.drawString(GameResources.gameView.name, GameResources.mode / 2 + 5, GameResources.statusX / 2 - 2 * (GameResources.fontHeight + 10), 36);
	            g.drawString(Long.toString(GameResources.gameView.defense), GameResources.mode / 2 + 5, GameResources.statusX / 2 - (GameResources.fontHeight + 10), 36);
	            g.drawString(Long.toString(GameResources.gameView.speed), GameResources.mode / 2 + 5, GameResources.statusX / 2, 36);
	            g.drawString(Long.toString(GameResources.gameView.health), GameResources.mode / 2 + 5, GameResources.statusX / 2 + (GameResources.fontHeight + 10), 36);	        	
	        	break;
	        case 3:
	            g.drawString("三人模式", GameResources.mode / 2, GameResources.statusX / 2 - 3 * GameResources.fontHeight - 25 + offset, 33);
	            g.drawString(GameResources.gameView.name, GameResources.mode / 2 + 5, GameResources.statusX / 2 - 2 * (GameResources.fontHeight + 10), 36);
	            g.drawString(Long.toString(GameResources.gameView.mana), GameResources.mode / 2 + 5, GameResources.statusX / 2 - (GameResources.fontHeight + 10), 36);
	            g.drawString(Long.toString(GameResources.gameView.luck), GameResources.mode / 2 + 5, GameResources.statusX / 2, 36);
	            g.drawString(Long.toString(GameResources.gameView.charm), GameResources.mode / 2 + 5, GameResources.statusX / 2 + (GameResources.fontHeight + 10), 36);	        	
	        	break;
	        }
        }
    }
    
	public final void onKey(int flag, int key, boolean pressed)
    {
		// Only presses count. Key 5 steps forward and key 2 back, and mode wraps within 1..3.
		if (pressed)
	        switch (key)
	        {
	        case 5:
	            mode++;
	            if (mode > 3)
	                mode = 1;
	            break;
	        case 2:
	            mode--;
	            if (mode < 1)
	                mode = 3;
	            break;
	        }
    }
    
	protected final void onPointerMove(int x, int y)
    {
        // Touch zones are 36x36, a 10 px margin around each 16x16 arrow, which hangs above its
        // point and to its left (anchor 40) or right (anchor 36). Each call inside a zone steps
        // the mode once.
        if (Util.containsPoint(arrows[0].x - 26, arrows[0].y - 26, 36, 36, x, y))
            onKey(2, 2, true);
        else if (Util.containsPoint(arrows[1].x - 10, arrows[1].y - 26, 36, 36, x, y))
            onKey(5, 5, true);
    }		

    public final void onCommand(TextLabel command)
    {
        if (command == backButton)
            new MainMenuScreen(2).show();
    }    
}
