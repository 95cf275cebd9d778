package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All record-store access of the game: the single saved role (RoleStats.toString text), and the
 * update-check counter and the date of the last check. Each value is the first record of its own
 * store; errors are printed and otherwise ignored.
 */
final class CardHistory {

    private static final String ROLE_STORE = "role";
    private static final String COUNT_STORE = "checkcount";
    private static final String DATE_STORE = "checkdate";

    private CardHistory() {
    }

    /**
     * Returns the saved role, or null when none is saved.
     */
    public static RoleStats loadPlayer() {
        byte[] data = read(ROLE_STORE);
        if (data == null) {
            return null;
        }
        try {
            String[] fields = Util.split(new DataInputStream(new ByteArrayInputStream(data)).readUTF(), ':');
            if (fields == null || fields.length < 10) {
                return null;
            }
            RoleStats role = new RoleStats();
            role.name = fields[0];
            role.singleWins = Long.parseLong(fields[1]);
            role.singleLosses = Long.parseLong(fields[2]);
            role.singleScore = Long.parseLong(fields[3]);
            role.twoPlayerWins = Long.parseLong(fields[4]);
            role.twoPlayerLosses = Long.parseLong(fields[5]);
            role.twoPlayerScore = Long.parseLong(fields[6]);
            role.threePlayerWins = Long.parseLong(fields[7]);
            role.threePlayerLosses = Long.parseLong(fields[8]);
            role.threePlayerScore = Long.parseLong(fields[9]);
            return role;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the saved role.
     */
    public static void savePlayer(RoleStats role) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(role.toString());
            write(ROLE_STORE, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the role after a game, with its updated counters.
     */
    public static void record(RoleStats role) {
        savePlayer(role);
    }

    /**
     * Saves the update-check counter.
     */
    public static void saveCheckCount(long count) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeLong(count);
            write(COUNT_STORE, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the date of the last update check.
     */
    public static void saveCheckDate(TimeClock date) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(date.year);
            out.writeLong(date.month);
            out.writeLong(date.day);
            write(DATE_STORE, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the update-check counter into GameResources.updateCheckCount (0 when none is saved) and
     * returns the date of the last check, or the current date when none is saved.
     */
    public static TimeClock loadUpdateCheck() {
        TimeClock date = new TimeClock();
        GameResources.updateCheckCount = 0L;
        try {
            byte[] data = read(COUNT_STORE);
            if (data != null) {
                GameResources.updateCheckCount = new DataInputStream(new ByteArrayInputStream(data)).readLong();
            }
            data = read(DATE_STORE);
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                date.year = in.readLong();
                date.month = in.readLong();
                date.day = in.readLong();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static byte[] read(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                return null;
            }
            return store.getRecord(1);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        } finally {
            BitUtil.closeStore(store);
        }
    }

    private static void write(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            BitUtil.closeStore(store);
        }
    }
}
