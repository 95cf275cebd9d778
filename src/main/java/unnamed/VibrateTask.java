package unnamed;

/**
 * Short alert run on its own thread by MidiPlayer.vibrate while sound effects are on:
 * vibrates the device for the given time.
 */
final class VibrateTask implements Runnable {

    private final int millis;

    VibrateTask(MidiPlayer player, int duration) {
        millis = duration;
    }

    public final void run() {
        javax.microedition.lcdui.Display.getDisplay(GameResources.midlet).vibrate(millis);
    }
}
