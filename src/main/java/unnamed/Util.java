/*
 * Static helpers for drawing and data: an RGB colour ramp, a point-in-rectangle test that includes
 * the edges, word wrapping by pixel width with a Font, splitting on one character, and converting
 * bytes to and from colon-separated decimal text. For a non-empty array, splitting bytesToString's
 * output on ':' and passing the parts to parseBytes gives the bytes back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Util {
    /**
     * Shared by every wrapText call and cleared at the start of each; the lines are copied into a
     * new array before returning.
     */
    private static final Vector lineBuffer = new Vector();

    /**
     * n of 1 or less returns just color1.
     * Every entry but the first has alpha 0.
     */
    public static final int[] gradient(int color1, int color2, int n) {
        if (n <= 1) {
            return new int[]{color1};
        }
        int[] colors = new int[n];
        int r0 = (color1 >>> 16) & 255;
        int g0 = (color1 >>> 8) & 255;
        int b0 = color1 & 255;
        int r1 = (color2 >>> 16) & 255;
        int g1 = (color2 >>> 8) & 255;
        int b1 = color2 & 255;
        // Per-channel steps in 8.8 fixed point
        int rStep = ((r1 - r0) << 8) / (n - 1);
        int gStep = ((g1 - g0) << 8) / (n - 1);
        int bStep = ((b1 - b0) << 8) / (n - 1);
        int r = r0 << 8;
        int g = g0 << 8;
        int b = b0 << 8;
        colors[0] = color1;
        for (int i = 1; i < n; i++) {
            r += rStep;
            g += gStep;
            b += bStep;
            // (r << 8) & 16711680 moves the integer part of the 8.8 red into bits 16-23. The
            // integer part of g already sits in bits 8-15, and b >>> 8 drops the fraction of b.
            colors[i] = ((r << 8) & 16711680) | (g & 65280) | (b >>> 8);
        }
        return colors;
    }

    public static final boolean containsPoint(int rx, int ry, int rWidth, int rHeight, int px, int py) {
        // Both edges count, so any px from rx to rx + rWidth inclusive matches.
        if (px < rx || px > rx + rWidth || py < ry || py > ry + rHeight) {
            return false;
        }
        return true;
    }

    public static final String[] wrapText(String text, int maxWidth, Font font) {
        lineBuffer.removeAllElements();
        int xPos = 0;
        int lastBreak = 0;
        int i = 0;
        int len = text.length();
        while (i < len) {
            // A newline ends the line. Consecutive newlines add no empty lines, because lastBreak
            // then equals i.
            if (text.charAt(i) == '\n') {
                if (lastBreak != i) {
                    lineBuffer.addElement(text.substring(lastBreak, i));
                }
                lastBreak = i + 1;
                i++;
                xPos = 0;
            } else {
                xPos += font.charWidth(text.charAt(i));
                if (i != text.length() - 1) {
                    // Overflow ends the line before character i without advancing i, so i is
                    // measured again as the first character of the next line.
                    if (xPos > maxWidth) {
                        xPos = 0;
                        lineBuffer.addElement(text.substring(lastBreak, i));
                        lastBreak = i;
                    } else {
                        i++;
                    }
                } else if (xPos <= maxWidth) {
                    lineBuffer.addElement(text.substring(lastBreak, len));
                    break;
                } else {
                    xPos = 0;
                    lineBuffer.addElement(text.substring(lastBreak, i));
                    lastBreak = i;
                }
            }
        }
        String[] lines = new String[lineBuffer.size()];
        for (int j = 0; j < lines.length; j++) {
            lines[j] = (String) lineBuffer.elementAt(j);
        }
        return lines;
    }

    public static String[] split(String str, char sep) {
        if (str == null) {
            return null;
        }
        String[] strs = null;
        Vector v = new Vector(10, 10);
        StringBuffer sb = new StringBuffer(10);
        for (int i = 0; i < str.length(); i++) {
            char c;
            // Runs of separators produce no empty tokens: "a,,b," split on ',' gives {"a", "b"}.
            if ((c = str.charAt(i)) != sep) {
                sb.append(c);
            } else if (sb.length() > 0) {
                v.addElement(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        if (sb.length() > 0) {
            v.addElement(sb.toString());
        }
        // When there are no tokens, as with an empty string, the result is null rather than an
        // empty array.
        if (v.size() > 0) {
            strs = new String[v.size()];
            for (int j = 0; j < strs.length; j++) {
                strs[j] = (String) v.elementAt(j);
            }
        }
        return strs;
    }

    public static String bytesToString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(100);
        for (int i = 0; i < b.length; i++) {
            // Bytes are written as signed decimals: {1, -2} gives "1:-2", and an empty array gives
            // "".
            sb.append(b[i]).append(":");
        }
        // Drop the trailing separator
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static byte[] parseBytes(String[] str) {
        if (str == null) {
            return null;
        }
        byte[] b = new byte[str.length];
        for (int i = 0; i < b.length; i++) {
            // Values wrap to the byte range, so "200" becomes -56. Integer.parseInt throws
            // NumberFormatException on text that is not a number.
            b[i] = (byte) Integer.parseInt(str[i]);
        }
        return b;
    }
}
