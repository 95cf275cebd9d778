package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The MIDlet running headless in MicroEmulator in this JVM (one per JVM), driven by keys. */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private Phone() {
    }

    /**
     * Starts midlet.LandlordMidlet on the 240x320 device with the properties of landlord.jad (or of
     * the JAD named by the system property phone.jad); RMS in memory unless "--rms", "file" is given.
     */
    static void start(String... extra) {
        String[] args = new String[extra.length + 8];
        args[0] = "--appclassloader";
        args[1] = "system";
        args[2] = "--device";
        args[3] = "device/240x320.xml";
        System.arraycopy(extra, 0, args, 4, extra.length);
        args[extra.length + 4] = "--quit";
        args[extra.length + 5] = "midlet.LandlordMidlet";
        args[extra.length + 6] = "--propertiesjad";
        args[extra.length + 7] = System.getProperty("phone.jad", "landlord.jad");
        org.microemu.app.Headless.main(args);
        waitFor("the canvas", () -> Screen.canvas != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets the game's tick run. */
    static void key(int code) {
        display().keyPressed(code);
        sleep(80);
        display().keyReleased(code);
        sleep(200);
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        sleep(80);
        display().pointerReleased(x, y);
        sleep(200);
    }

    static Panel panel() {
        return Screen.canvas.currentScreen;
    }

    /** The text of the soft key on one side of the active panel's menu bar, or null. */
    static String softKey(boolean left) {
        Object bar = field(panel(), "overlay");
        Object label = bar == null ? null : field(bar, left ? "leftCommand" : "rightCommand");
        return label == null ? null : (String) field(label, "text");
    }

    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 15000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the screen is " + describe());
            }
            sleep(50);
        }
    }

    static String describe() {
        Object current = display().getCurrent();
        return current instanceof Screen ? String.valueOf(panel()) : String.valueOf(current);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
