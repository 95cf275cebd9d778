/*
 * Screen transition in which the new image slides over the old one from a randomly chosen edge,
 * shared as a single lazily created instance. setImages picks the starting offset, each advance
 * roughly halves it toward zero, and draw paints the old image fixed and the new one shifted by
 * the offset inside the given clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyInOutEffect extends TransitionEffect {

	private int dx;

	private int dy;
	private static FlyInOutEffect instance;

	private FlyInOutEffect() {
		super("FlyInOutEffect");
	}

	static final FlyInOutEffect getInstance() {
		FlyInOutEffect efx;
		if ((efx = instance) == null)
			efx = instance = new FlyInOutEffect();
		return efx;
	}

	public final void setImages(Image from, Image to) {
		super.setImages(from, to);
		// 随机选择飞入方向
		switch (GameUtil.randomInt(4)) {
		case 0:
			dy = 0;
			dx = (-to.getWidth());
			break;

		case 1:
			dy = 0;
			dx = from.getWidth();
			break;

		case 2:
			dx = 0;
			dy = -to.getHeight();
			break;

		case 3:
			dx = 0;
			dy = from.getHeight();
			break;
		}
	}

	public final void advance(int step) {
		super.advance(step);
		if (0 != dx) {
			// Each step adds half the remaining distance plus one toward zero, so -240 becomes
			// -119, -59, -29, -14, -6, -2 and then 0.
			if (dx < 0) {
				dx += (0 - dx >> 1)
						+ ((0 > dx) ? 1 : -1);
			} else {
				dx += (0 - dx >> 1)
						+ ((0 > dx) ? 1 : -1);
			}
		}
		if (0 != dy) {
			if (dy < 0) {
				dy += (0 - dy >> 1)
						+ ((0 > dy) ? 1 : -1);
			} else {
				dy += (0 - dy >> 1)
						+ ((0 > dy) ? 1 : -1);
			}
		}
		// Only once both offsets reach zero does draw report the slide as finished.
		if ((dx == 0) && (dy == 0))
			finished = true;
	}

	public final boolean draw(int x, int y, int w, int h,
			boolean selected, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(x, y, w, h);
		g.drawImage(fromImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(toImage, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		return finished;
	}
}
