/*
 * Control that draws one line of text with two pixels of padding, sized from the font it is drawn
 * with.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * TextLabel
 * 
 * 
 */
public final class TextLabel extends Control {

	private String text;
	protected boolean lightText;
	private boolean useLargeFont;
	private boolean hasIcon;
	/** Scroll offset added to y when drawn; CommandMenu scrolls its items with it. */
	int offsetY;

	public TextLabel(String label, int mode, boolean large,
			boolean icon) {
		super(0, 0);
		lightText = true;
		useLargeFont = true;
		hasIcon = false;
		visible = true;
		text = label;
		// The size adds 2 pixels of padding on each side, matching the +2 offset in drawContent,
		// and the icon variant reserves 10 more pixels of width.
		if (useLargeFont) {
			width = (MenuBar.boldFont.stringWidth(text) + 4);
			height = (MenuBar.boldFont.getHeight() + 4);
		} else if (hasIcon) {
			width = (MenuBar.smallFont.stringWidth(text) + 4 + 10);
			height = (MenuBar.smallFont.getHeight() + 4);
		} else {
			width = (MenuBar.smallFont.stringWidth(text) + 4);
			height = (MenuBar.smallFont.getHeight() + 4);
		}
		// If the label already has a CommandMenu parent, that menu's autoWidth flag is set.
		if ((parent != null) && ((parent instanceof CommandMenu)))
			((CommandMenu) parent).autoWidth = true;
	}

	protected final void drawContent(Graphics g) {
		// Small-font labels choose white or black by lightText, while large-font labels are always
		// white.
		if (!useLargeFont) {
			if (lightText) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0);
			}
			g.setFont(MenuBar.smallFont);
		} else {
			g.setColor(0xffffff);
			g.setFont(MenuBar.boldFont);
		}
		// Drawn at the padded top-left corner and shifted down by offsetY.
		g.drawString(text, x + 2, y + offsetY + 2, Graphics.TOP | Graphics.LEFT);
	}
}
