package unnamed;

/**
 * Game-side listener of the ad SDK: told after each platform request the SDK makes (a call, a
 * web link, a search) whether the MIDlet must now close.
 */
public class Controller {

    public Controller() {
    }

    /**
     * mustExit is true when the platform request can only run after the MIDlet has closed.
     */
    void afterPlatformRequest(boolean mustExit) {
        if (mustExit) {
            GameResources.midlet.exitApp();
        }
    }
}
