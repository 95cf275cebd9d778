package unnamed;

/**
 * Short alert run on its own thread by MidiPlayer.startFadeThread while sound effects are on:
 * vibrates the device for the given time.
 */
final class FadeTask2 implements Runnable {

    private final int millis;

    FadeTask2(MidiPlayer player, int duration) {
        millis = duration;
    }

    public final void run() {
        javax.microedition.lcdui.Display.getDisplay(GameResources.midlet).vibrate(millis);
    }
}
