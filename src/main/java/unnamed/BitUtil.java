package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static utilities of the ad SDK: URL encoding and signing of requests, colour gradients, byte
 * fields of binary answers and GIFs, image scaling, and the SDK's stored settings (connection
 * mode, begin and end times).
 */
final class BitUtil {

    static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /** Record store of the SDK settings: record 1 mode, 2 begin time, 3 end time. */
    private static final String STORE_NAME = "adsdk";
    private static final int MODE_RECORD = 1;
    private static final int START_RECORD = 2;
    private static final int END_RECORD = 3;

    private static final StringBuffer urlEncodeBuffer = new StringBuffer();

    private BitUtil() {
    }

    /**
     * URL-encodes one query value (UTF-8, space as '+'); null gives "". scratch is cleared first.
     */
    static String encodeValue(String value, StringBuffer scratch) throws UnsupportedEncodingException {
        scratch.delete(0, scratch.length());
        if (value == null) {
            return "";
        }
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                scratch.append((char) b);
            } else if (b == ' ') {
                scratch.append('+');
            } else {
                scratch.append('%').append(hexDigits[b >> 4]).append(hexDigits[b & 15]);
            }
        }
        return scratch.toString();
    }

    /**
     * URL-encodes a search keyword.
     */
    static synchronized String urlEncode(String s) {
        try {
            return encodeValue(s, urlEncodeBuffer);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * MD5 signature of text followed by key, as 32 hex characters.
     */
    static String sign(String text, String key) {
        return Md5Digest.getInstance().md5Hex(text + key);
    }

    /**
     * n colours from fromArgb to toArgb, every channel (alpha too) linearly interpolated.
     */
    static int[] gradient(int fromArgb, int toArgb, int n) {
        if (n <= 0) {
            return new int[0];
        }
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            int color = 0;
            for (int shift = 24; shift >= 0; shift -= 8) {
                int from = (fromArgb >>> shift) & 0xff;
                int to = (toArgb >>> shift) & 0xff;
                int c = (n == 1) ? from : from + (to - from) * i / (n - 1);
                color |= c << shift;
            }
            colors[i] = color;
        }
        return colors;
    }

    /**
     * Saved connection mode: 1 direct, 2 through the gateway; 1 when nothing is stored.
     */
    static int loadMode() {
        byte[] data = readRecord(MODE_RECORD);
        if (data == null) {
            return 1;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readInt();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    static void saveMode(int mode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(mode);
            writeRecord(MODE_RECORD, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static long getStartTime() {
        return readLong(START_RECORD);
    }

    static void setStartTime(long t) {
        writeLong(START_RECORD, t);
    }

    static long getEndTime() {
        return readLong(END_RECORD);
    }

    static void setEndTime(long t) {
        writeLong(END_RECORD, t);
    }

    private static long readLong(int recordId) {
        byte[] data = readRecord(recordId);
        if (data == null) {
            return 0;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static void writeLong(int recordId, long value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeLong(value);
            writeRecord(recordId, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored record, or null when it does not exist yet.
     */
    private static synchronized byte[] readRecord(int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNextRecordID() <= recordId) {
                return null;
            }
            return store.getRecord(recordId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Writes the record, first adding empty records up to its id.
     */
    private static synchronized void writeRecord(int recordId, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            while (store.getNextRecordID() <= recordId) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(recordId, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Big-endian signed integer of len bytes.
     */
    static int readBe(byte[] b, int off, int len) {
        int value = b[off];
        for (int i = 1; i < len; i++) {
            value = (value << 8) | (b[off + i] & 0xff);
        }
        return value;
    }

    /**
     * Unsigned little-endian integer of len bytes.
     */
    static int readLe(byte[] b, int off, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (b[off + i] & 0xff);
        }
        return value;
    }

    /**
     * width bits of b starting at bit shift.
     */
    static int extractBits(byte b, int shift, int width) {
        return (b >> shift) & ((1 << width) - 1);
    }

    /**
     * Nearest-neighbour resize keeping alpha.
     */
    static Image scaleImage(Image src, int w, int h) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int[] pixels = new int[srcW * srcH];
        src.getRGB(pixels, 0, srcW, 0, 0, srcW, srcH);
        int[] scaled = new int[w * h];
        resampleRgb(pixels, srcW, srcH, scaled, w, h);
        return Image.createRGBImage(scaled, w, h, true);
    }

    /**
     * Nearest-neighbour resample of src into dst, rows dstW long.
     */
    static void resampleRgb(int[] src, int srcW, int srcH, int[] dst, int dstW, int dstH) {
        for (int y = 0; y < dstH; y++) {
            int srcRow = (y * srcH / dstH) * srcW;
            int dstRow = y * dstW;
            for (int x = 0; x < dstW; x++) {
                dst[dstRow + x] = src[srcRow + x * srcW / dstW];
            }
        }
    }
}
