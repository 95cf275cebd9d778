package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementations decide how frameID, anchor and mirror are applied when drawing.
 */
public abstract class Painter {
	/**
	 * Draws a frame to the graphics context.
	 */
	public abstract void render(int frameID, final int x, final int y,
			int anchor, Graphics g, boolean mirror);
}
