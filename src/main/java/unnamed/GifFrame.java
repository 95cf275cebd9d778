/*
 * Reads one GIF image block and decodes its LZW data into the owner's index buffer. readFrame must
 * run first, because it reads the descriptor from owner.data at owner.pos and records minCodeSize
 * and dataOffset, which decodePixels needs. It also notes where any local colour table sits and
 * skips the data sub-blocks. decodePixels then rebuilds codes with static prefix, suffix and stack
 * tables in GifDecoder that every frame shares. It writes indexes into owner.pixelIndices, growing
 * that buffer when it is too small.
 */
package unnamed;

/**
 * One image block of a GIF: its rectangle, flags, local colour table position and LZW data,
 * decoded into the owner's pixelIndices in display row order.
 */
final class GifFrame {

    private final GifDecoder owner;
    int left;
    int top;
    int width;
    int height;
    int hasLocalTable;
    int interlaced;
    int localTableOffset;
    int localTableLength;
    /** Graphic control data: reserved, disposal, user input, transparent flag, delay ms, transparent index. */
    int[] controlData;
    private int minCodeSize;
    private int dataOffset;

    GifFrame(GifDecoder owner) {
        this.owner = owner;
    }

    /**
     * Reads the image descriptor at owner.pos (after the 0x2C), remembers the LZW data and leaves
     * owner.pos after the block terminator.
     */
    static void readFrame(GifFrame f) {
        byte[] data = f.owner.data;
        int pos = f.owner.pos;
        // The descriptor holds little-endian 16-bit left, top, width and height at offsets 0, 2, 4
        // and 6, then a packed flags byte at offset 8.
        f.left = BitUtil.readLe(data, pos, 2);
        f.top = BitUtil.readLe(data, pos + 2, 2);
        f.width = BitUtil.readLe(data, pos + 4, 2);
        f.height = BitUtil.readLe(data, pos + 6, 2);
        f.hasLocalTable = BitUtil.extractBits(data[pos + 8], 7, 1);
        f.interlaced = BitUtil.extractBits(data[pos + 8], 6, 1);
        // The low three bits give the table size, for example 2 gives 1 << 3 = 8 entries of 3 RGB
        // bytes, 24 bytes in all.
        int tableSize = BitUtil.extractBits(data[pos + 8], 0, 3);
        pos += 9;
        if (f.hasLocalTable == 1) {
            f.localTableOffset = pos;
            f.localTableLength = 1 << (tableSize + 1);
            pos += f.localTableLength * 3;
        }
        f.minCodeSize = data[pos++] & 0xff;
        f.dataOffset = pos;
        // Sub-blocks are a length byte followed by that many bytes, and a zero length ends them,
        // so pos stops just after the terminator.
        for (int len = data[pos++] & 0xff; len > 0; len = data[pos++] & 0xff) {
            pos += len;
        }
        f.owner.pos = pos;
    }

    /**
     * LZW-decodes the frame into owner.pixelIndices (width * height colour indexes), rows in
     * display order even for interlaced frames.
     */
    void decodePixels() {
        int pixelCount = width * height;
        byte[] pixels = owner.pixelIndices;
        // A buffer left from an earlier frame is reused when it is large enough, so it may be
        // longer than pixelCount.
        if (pixels == null || pixels.length < pixelCount) {
            pixels = owner.pixelIndices = new byte[pixelCount];
        }
        short[] prefix = GifDecoder.prefixTable;
        byte[] suffix = GifDecoder.suffixTable;
        byte[] stack = GifDecoder.stackBuffer;
        byte[] data = owner.data;

        // With minCodeSize 2, clear is 4, end is 5, the first free code is 6, and codes start 3
        // bits wide with mask 7.
        int clear = 1 << minCodeSize;
        int endOfInfo = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int pos = dataOffset;
        int blockLeft = 0;
        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int done = 0;
        // interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
        // every 2nd from 1
        int pass = 0;
        int step = (interlaced == 1) ? 8 : 1;
        int row = 0;
        int column = 0;
        while (done < pixelCount) {
            // An empty stack means the next code must be read, with bytes added above the bits
            // already held (least significant first).
            if (top == 0) {
                if (bits < codeSize) {
                    if (blockLeft == 0) {
                        // Running out of data or meeting a zero-length block stops decoding, and
                        // the pixels not yet written are zeroed below.
                        if (pos >= data.length || (blockLeft = data[pos++] & 0xff) == 0) {
                            break;
                        }
                    }
                    datum += (data[pos++] & 0xff) << bits;
                    bits += 8;
                    blockLeft--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code > available || code == endOfInfo) {
                    break;
                }
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is output as it stands and adds no table entry.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // This code is not in the table yet, so its string is the previous string plus
                // that string's first byte, and first is pushed now so it comes out last.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Suffixes are pushed from the end of the chain back to its root, so popping the
                // stack gives the pixels in order.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // Codes are at most 12 bits wide, so when the table reaches 4096 entries no more
                // are added and the width stays at 12.
                if (available < 4096) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // The width grows when the next code needs another bit: at width 3 with mask
                    // 7, available reaching 8 gives 8 & 7 == 0, so the width becomes 4 and the
                    // mask 15.
                    if ((available & codeMask) == 0 && available < 4096) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            top--;
            if (row < height) {
                pixels[row * width + column] = stack[top];
            }
            done++;
            if (++column == width) {
                column = 0;
                row += step;
                // With height 5 the rows go 0, then 4, then 2, then 1 and 3, and the loop stops
                // once pass 3 is reached.
                while (interlaced == 1 && row >= height && pass < 3) {
                    pass++;
                    row = (pass == 1) ? 4 : (pass == 2) ? 2 : 1;
                    step = (pass == 3) ? 2 : (pass == 2) ? 4 : 8;
                }
            }
        }
        // When the data ended early, every entry from index done to pixelCount - 1 is set to
        // colour index 0.
        for (int i = done; i < pixelCount; i++) {
            pixels[i] = 0;
        }
    }
}
