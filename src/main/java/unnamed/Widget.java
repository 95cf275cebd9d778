/*
 * Base for a tree of positioned UI elements. Each widget stores its offset from its parent, and
 * only the root's screenX and screenY are taken as given, so absolute positions are found by
 * summing offsets up to the root. Setting a parent registers the child in the parent's children
 * Vector, and show and hide apply visibility to the widget and its direct children. Subclasses
 * supply layout and paintContent, and paintBusyOverlay draws a translucent shade and a rotating
 * busy icon over the widget's area.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Widget {

	int screenX;
	int screenY;
	int width;
	int height;
	int relativeX;
	int relativeY;
	int layoutX;
	int layoutY;
	boolean dirty;
	private Widget parent;
	private boolean visible;
	Vector children;
	boolean pressed;
	private int[] shadowPixels;
	int fadeLevel;
	int busyFrame;
	boolean enabled;
	private static Image busyIcon;

	protected Widget() {
		this(null);
	}

	protected Widget(Widget widget) {
		visible = true;
		pressed = false;
		setParent(widget);
	}

	private static Image loadBusyIcon() {
		if (busyIcon == null) {
			try {
				busyIcon = Image.createImage("/net/youmi/me/ads/busy.png");
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		return busyIcon;
	}

	final void paintBusyOverlay(Graphics g) {
		// The one-row shade buffer is rebuilt only when the width changes and is reused for every
		// row, so the overlay needs just one int array of width entries.
		if ((shadowPixels == null) || (shadowPixels.length != width)) {
			shadowPixels = new int[width];
			for (int i = 0; i < shadowPixels.length; i++)
				shadowPixels[i] = -2013265920;
		}

		// Below 144, fadeLevel is passed to GameUtil.fillShadow to change the buffer; from 144 up,
		// the buffer keeps its current contents.
		if (fadeLevel < 144) {
			GameUtil.fillShadow(shadowPixels, fadeLevel, false);
		}
		for (int i = 0; i < height; i++)
			g.drawRGB(shadowPixels, 0, width, screenX, screenY + i, width, 1,
					true);
		// 图标帧与旋转方式由busyFrame决定
		int icon = busyFrame;
		// An odd or even index picks the 20-pixel frame, and index/2 picks the rotation. For
		// example, 5 gives source x 20 turned by 180 degrees, and indexes above 7 are not turned.
		int turn = icon / 2;
		int frame = icon % 2;
		int transform = 0;
		switch (turn) {
		case 1:
			transform = Sprite.TRANS_ROT90;
			break;

		case 2:
			transform = Sprite.TRANS_ROT180;
			break;

		case 3:
			transform = Sprite.TRANS_ROT270;
			break;

		case 0:
		default:
			transform = Sprite.TRANS_NONE;

		}
		// Centres the icon on the widget.
		g.drawRegion(loadBusyIcon(), frame * 20, 0, 20, 20, transform, screenX
				+ (width >> 1), screenY + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * A child is added to the new parent's list only if it is absent, so repeated calls never
	 * duplicate it.
	 */
	final void setParent(Widget newParent) {
		parent = newParent;
		if (newParent != null) {
			if (newParent.children == null)
				newParent.children = new Vector();
			if (!newParent.children.contains(this))
				newParent.children.addElement(this);
		}
	}

	final boolean isVisible() {
		return visible;
	}

	void setVisible(boolean show) {
		if (visible != show)
			visible = show;
	}

	abstract void layout(int width, int height, boolean horizontal);

	abstract void paintContent(Graphics g);

	/**
	 * Only direct children are shown; their own children keep their visibility flags.
	 */
	void show() {
		visible = true;
		Vector vector;
		if ((vector = children) != null) {
			for (int i = 0; i < vector.size(); i++) {
				((Widget) vector.elementAt(i)).visible = true;
			}
		}
	}

	void hide() {
		visible = false;
		Vector vector;
		if ((vector = children) != null) {
			for (int i = 0; i < vector.size(); i++) {
				((Widget) vector.elementAt(i)).visible = false;
			}
		}
	}

	// 累加各级相对坐标，再加上根控件的屏幕坐标
	public final int getAbsoluteX() {
		int x = 0;
		Widget widget;
		// The root's relativeX is not added and its screenX is used instead. For example, a child
		// at relativeX 10 inside a parent at 5, under a root at screenX 20, gets 35. The result is
		// also cached in screenX.
		for (widget = this; widget.parent != null; widget = widget.parent) {
			x += widget.relativeX;
		}
		screenX = x + widget.screenX;
		return screenX;
	}

	public final int getAbsoluteY() {
		int y = 0;
		Widget widget;
		for (widget = this; widget.parent != null; widget = widget.parent) {
			y += widget.relativeY;
		}
		screenY = y + widget.screenY;
		return screenY;
	}

	/**
	 * Both absolute coordinates are recomputed before the test, so hits follow the widget's
	 * current place in the tree.
	 */
	final boolean containsPoint(int px, int py) {
		return Util.containsPoint(getAbsoluteX(), getAbsoluteY(), width,
				height, px, py);
	}

	/**
	 * When skip is true, the cached screenX and screenY are left as they are.
	 */
	final void updatePosition(boolean skip) {
		if (skip) {
			return;
		}
		getAbsoluteX();
		getAbsoluteY();
	}

	void update(long time, FrameTime frame) {
	}
}
