/*
 * Base for dialogs centred on the screen. show first dismisses any other popup that is current,
 * and dismiss returns to the parent screen when this popup is current, otherwise it only repaints.
 */
package unnamed;

public abstract class PopupDialog extends Panel {

	public PopupDialog(int w, int h) {
		super((Screen.width - w) >> 1,
				(Screen.height - h) >> 1, w, h);
		pushOnBack = true;
	}

	public void dismiss() {
		if (Screen.canvas.currentScreen != this) {
			Screen.canvas.repaint();
			return;
		} else {
			Screen.canvas.setScreen(parent);
			return;
		}
	}

	public final void show() {
		if ((Screen.canvas.currentScreen != null)
				&& ((Screen.canvas.currentScreen instanceof PopupDialog))
				&& (Screen.canvas.currentScreen != this)) {
			((PopupDialog) Screen.canvas.currentScreen)
					.dismiss();
		}
		super.show();
	}
}
