/*
 * Base for full screens: holds the bounds, a visibility flag, the last update time and an optional
 * MenuBar of soft-key commands. Each key and pointer event is first offered to the MenuBar, and
 * only an unconsumed one reaches the matching on* hook that subclasses override; drags go to the
 * MenuBar alone. paint draws the subclass content and then the MenuBar over it. show makes the
 * panel current on Screen.canvas, and onShow and onHide set visibility and switch the bar on or
 * off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel implements Tickable {

	public int width;
	public int height;
	public int x;
	public int y;
	public Panel parent;
	/**
	 * When true, show records the screen it replaces as parent.
	 */
	public boolean pushOnBack = false;
	/**
	 * Receives the commands passed to dispatchEvent; when it is null they are dropped.
	 */
	public ButtonListener eventHandler;
	private boolean visible;
	private long timestamp;
	private MenuBar overlay;

	public Panel(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

	}

	/**
	 * The MenuBar is created when the first command is added; removing or clearing before then
	 * does nothing.
	 */
	public final void addCommand(TextLabel command, boolean isLeft) {
		if (this.overlay == null) {
			this.overlay = new MenuBar(this);
		}
		this.overlay.addCommand(command, isLeft);
	}

	public final void removeCommand(TextLabel command, boolean isLeft) {
		if (this.overlay != null) {
			this.overlay.removeCommand(command, isLeft);
		}
	}

	public final void clearCommands() {
		if (this.overlay != null) {
			this.overlay.clear();
		}
	}

	protected void paint(Graphics graphics) {
		paintContent(graphics);
		paintOverlay(graphics);
	}

	protected abstract void paintContent(Graphics graphics);

	protected final void paintOverlay(Graphics graphics) {
		MenuBar bar = this.overlay;
		if (bar != null) {
			// The clip is reset to the whole screen before the bar is drawn, so a clip left by the
			// content cannot hide it.
			graphics.setClip(0, 0, Screen.width, Screen.height);
			bar.paint(graphics);
		}
	}

	public final void dispatchEvent(TextLabel command) {
		if (this.eventHandler != null) {
			this.eventHandler.onCommand(command);
		}
	}

	public void show() {
		// A panel that is already current is only repainted over its own bounds; otherwise it
		// replaces the current screen.
		if (Screen.canvas.currentScreen == this) {
			refresh();
		} else {
			if (this.pushOnBack) {
				this.parent = Screen.canvas.currentScreen;
			}
			Screen.canvas.setScreen(this);
		}
	}

	public final void refresh() {
		if (Screen.canvas.currentScreen == this) {
			// A repaint is requested only while this panel is current.
			Screen.canvas.repaint(this.x, this.y, this.width, this.height);
		}
	}

	public void update(FrameTime frame, long now) {
		this.timestamp = now;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final long getLastTime() {
		return this.timestamp;
	}

	public void onShow() {
		this.visible = true;
		if (this.overlay != null) {
			this.overlay.activate();
		}
	}

	public void onHide() {
		this.visible = false;
		if (this.overlay != null) {
			this.overlay.deactivate();
		}
	}

	protected void keyPressed(int keyCode, int gameAction, boolean hasAction) {
		boolean consumed = false;
		MenuBar bar = this.overlay;
		if (bar != null) {
			consumed = bar.handleKeyPressed(keyCode, gameAction, hasAction);
		}
		if (!consumed) {
			onKey(keyCode, gameAction, hasAction);
		}
	}

	protected void onKey(int keyCode, int gameAction, boolean hasAction) {
	}

	/**
	 * An unconsumed release reaches onKeyRelease with just the game action and its flag.
	 */
	protected void keyReleased(int keyCode, int gameAction, boolean hasAction) {
		boolean consumed = false;
		MenuBar bar = this.overlay;
		if (bar != null) {
			consumed = bar.handleKeyReleased(keyCode, gameAction, hasAction);
		}
		if (!consumed) {
			onKeyRelease(gameAction, hasAction);
		}
	}

	protected void onKeyRelease(int gameAction, boolean hasAction) {
	}

	protected void keyRepeated(int keyCode, int gameAction, boolean hasAction) {
		boolean consumed = false;
		MenuBar bar = this.overlay;
		if (bar != null) {
			consumed = bar.handleKeyRepeated(keyCode, gameAction, hasAction);
		}
		if (!consumed) {
			onRepeat(keyCode, gameAction, hasAction);
		}
	}

	protected void onRepeat(int keyCode, int gameAction, boolean hasAction) {
	}

	protected void pointerPressed(int pointerX, int pointerY) {
		boolean consumed = false;
		MenuBar bar = this.overlay;
		if (bar != null) {
			consumed = bar.onPress(pointerX, pointerY);
		}
		if (!consumed) {
			onPointerPress(pointerX, pointerY);
		}
	}

	protected void onPointerPress(int pointerX, int pointerY) {
	}

	protected void pointerReleased(int pointerX, int pointerY) {
		boolean consumed = false;
		MenuBar bar = this.overlay;
		if (bar != null) {
			consumed = bar.onRelease(pointerX, pointerY);
		}
		if (!consumed) {
			// Only the y coordinate reaches the hook.
			onPointerRelease(pointerY);
		}
	}

	protected void onPointerRelease(int pointerY) {
	}

	/**
	 * Drags have no fallback hook, so without a bar they are dropped.
	 */
	protected void pointerDragged(int pointerX, int pointerY) {
		MenuBar bar = this.overlay;
		if (bar != null) {
			bar.handlePointerDragged(pointerX, pointerY);
		}
	}
}
