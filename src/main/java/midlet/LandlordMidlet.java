/*
 * MIDlet entry point. On first construction it registers itself in GameResources, sets the device
 * identifiers, initialises Screen and shows the splash screen. Afterwards every screen change goes
 * through setCurrent, which remembers the last displayable, and exitApp shuts down the shared
 * timer and room connection before notifying the platform.
 */
package midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameResources;
import unnamed.DeviceInfo;
import unnamed.Screen;
import unnamed.SplashScreen;

public class LandlordMidlet extends MIDlet {

	public Display display;

	public Displayable curDisplayable;

	public LandlordMidlet() {
		if (display == null)
			display = Display.getDisplay(this);
		// The setup runs only while GameResources.midlet is still null, so a later construction
		// with the field already set skips it.
		if (GameResources.midlet == null) {
			GameResources.midlet = this;
			DeviceInfo.setAppId("YOUR_APP_ID");
			DeviceInfo.setAppKey("YOUR_APP_KEY");
			DeviceInfo.setChannel("YOUR_CHANNEL_ID");
			Screen.init(this, true);
			new SplashScreen().show();
		}
	}

	public void startApp() {

	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	public void setCurrent(Displayable curDisplayable) {
		// An Alert requested while an Alert is still shown is dropped, so the first
		// one stays shown.
		if (curDisplayable instanceof Alert && this.curDisplayable != null
				&& display.getCurrent() instanceof Alert)
			return;
		display.setCurrent(curDisplayable);
		this.curDisplayable = curDisplayable;
	}

	public void setCurrent(Alert alert, Displayable curDisplayable) {
		display.setCurrent(alert, curDisplayable);
		this.curDisplayable = curDisplayable;
	}

	/**
	 * The shared timer is cancelled before the room is left. destroyApp is called here because
	 * notifyDestroyed does not invoke it.
	 */
	public void exitApp() {
		GameResources.timer.cancel();
		GameResources.timer = null;
		if (GameResources.roomClient != null)
			GameResources.roomClient.leaveRoom();
		destroyApp(false);
		notifyDestroyed();
	}
}
