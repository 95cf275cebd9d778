package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background painter of the SDK's bars and panels.
 */
public abstract class Painter {
	/**
	 * Fills the rectangle; with horizontal set the bands run along x.
	 */
	public abstract void paint(int x, int y, int width, int height,
			Graphics g, boolean horizontal);
}
