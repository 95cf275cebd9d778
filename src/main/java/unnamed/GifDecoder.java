/*
 * Decodes a GIF byte array into animation frames as ARGB int arrays. The constructor parses the
 * header, screen descriptor, global color table and every block up front, storing a GifFrame per
 * image descriptor with the most recent graphic control data. nextFrame then renders frames in
 * order onto one canvas, applying the previous frame's disposal and the current frame's
 * transparency, and getDelay gives the delay of the frame just returned. The color table is
 * static, shared by all instances, and reloaded before each frame.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class GifDecoder
{
  byte[] data;
  int pos;
  private int width;
  private int height;
  int hasGlobalTable;
  private int globalTableSize;
  private int bgColorIndex;
  private int bgColor;
  private int globalTableLength;
  private int globalTableOffset;
  private int frameCount;
  private int frameIndex;
  private Vector frames = new Vector();
  private int lastDisposal = 0;
  private int[] lastRect = new int[4];
  private int bgPixel;
  private int[] canvas;
  byte[] pixelIndices;
  /**
   * Holds the table of the frame being rendered, each entry opaque ARGB.
   */
  private static int[] globalColorTable = new int[256];

  static final byte[] unusedBuffer = new byte[256];
  static final short[] prefixTable = new short[4096];
  static final byte[] suffixTable = new byte[4096];
  static final byte[] stackBuffer = new byte[4097];

  GifDecoder(byte[] data, byte ignored) throws IOException {
    this(data);
  }

  private GifDecoder(byte[] data) throws IOException {
    this.data = data;
    this.pos = 0;
    parse();
  }

  private final void parse()
    throws IOException
  {
    String header = "";
    header = header + (char)this.data[(this.pos++)];
    header = header + (char)this.data[(this.pos++)];
    header = header + (char)this.data[(this.pos++)];

    if (!header.equalsIgnoreCase("GIF")) {
      throw new IOException("this is not a gif image");
    }
    header = "";
    header = header + (char)this.data[(this.pos++)];
    header = header + (char)this.data[(this.pos++)];
    header = header + (char)this.data[(this.pos++)];

    if ((!header.equalsIgnoreCase("87a")) && (!header.equalsIgnoreCase("89a")))
      throw new IOException("this is not a gif image");
    int len;
    int[] controlData;
    // Logical screen descriptor: 2-byte little-endian width and height, a packed byte with the
    // global-table flag in bit 7 and its size in the low 3 bits, the background index, then an
    // aspect byte skipped by the += 7.
    this.width = BitUtil.readLe(this.data, this.pos, 2);
    this.height = BitUtil.readLe(this.data, this.pos + 2, 2);
    this.hasGlobalTable = BitUtil.extractBits(this.data[(this.pos + 4)], 7, 1);
    this.globalTableSize = BitUtil.extractBits(this.data[(this.pos + 4)], 0, 3);
    this.bgColorIndex = (0xFF & this.data[(this.pos + 5)]);
    this.pos += 7;

    if (this.hasGlobalTable == 1) {
      this.globalTableOffset = this.pos;
      // A size field n means 2^(n+1) entries of 3 bytes each, e.g. 7 gives 256 entries and 768
      // bytes.
      this.globalTableLength = (1 << this.globalTableSize + 1);
      this.pos += this.globalTableLength * 3;
      loadColorTable(this.globalTableOffset, this.globalTableLength);
      this.bgColor = globalColorTable[this.bgColorIndex];
    }
    controlData = null;

    this.frameCount = 0;
    int id = 0;
    int end = 0;

    // 0x3B ends the loop, 0x2C is an image and 0x21 an extension; any other byte, including the
    // zero terminator left after a graphic control block, is passed over one byte at a time.
    while ((end == 0) && (this.pos < this.data.length) && ((id = 0xFF & this.data[(this.pos++)]) != -1))
      switch (id) {
      case 59:
        end = 1;
        break;
      case 44:
        GifFrame frame = new GifFrame(this);
        GifFrame.readFrame(frame);
        // controlData is not reset, so a frame with no graphic control block of its own keeps the
        // last one seen.
        frame.controlData = controlData;
        this.frames.addElement(frame);
        this.frameCount += 1;
        break;
      case 33:
        id = 0xFF & this.data[(this.pos++)];
        switch (id) {
        case 249:
          if ((len = 0xFF & this.data[(this.pos++)]) != 4) {
            throw new IOException("parse graphics extend block error");
          }
          controlData = new int[6];
          // Packed byte fields: reserved bits, disposal method, user-input flag, transparency
          // flag; the delay is stored in milliseconds (GIF gives hundredths of a second) and the
          // last value is the transparent index.
          controlData[0] = BitUtil.extractBits(this.data[this.pos], 5, 3);
          controlData[1] = BitUtil.extractBits(this.data[this.pos], 2, 3);
          controlData[2] = BitUtil.extractBits(this.data[this.pos], 1, 1);
          controlData[3] = BitUtil.extractBits(this.data[this.pos], 0, 1);
          controlData[4] = (BitUtil.readLe(this.data, this.pos + 1, 2) * 10);
          controlData[5] = BitUtil.readLe(this.data, this.pos + 3, 1);
          this.pos += len;
          break;
        default:
          skipSubBlocks();
        }
      }
  }

  private final void loadColorTable(int offset, int len)
  {
    int rgb = 0;
    for (int i = 0; i < len; i++) {
      // Packs three bytes into 0xRRGGBB, e.g. 0x12 0x34 0x56 gives 0x123456, before alpha 0xFF is
      // added; since every loaded entry is opaque, no real color equals 0.
      rgb = (rgb = (rgb = ((this.data[(offset++)] & 0xFF) << 8) + (0xFF & this.data[(offset++)])) << 8) + (0xFF & this.data[(offset++)]);

      globalColorTable[i] = (0xFF000000 | rgb);
    }
  }

  private final void skipSubBlocks()
  {
    int len = 0;
    for (len = 0xFF & this.data[(this.pos++)]; 
      len > 0; 
      len = 0xFF & this.data[(this.pos++)])
      this.pos += len;
  }

  final int getWidth() {
    return this.width;
  }

  final int getHeight() {
    return this.height;
  }

  final void resetFrameIndex() {
    this.frameIndex = 0;
  }

  final int[] nextFrame()
  {
    int[] colorTable = null;
    int index = this.frameIndex++;
    if (this.canvas == null) {
      this.canvas = new int[this.width * this.height];
    }
    GifFrame frame = (GifFrame)this.frames.elementAt(index);

    int[] controlData = frame.controlData;
    // Disposal 2 of the previous frame resets its rectangle, clipped to the canvas, to 0 when this
    // frame has a transparent index, else to bgPixel; other disposals leave the canvas as drawn.
    if (this.lastDisposal > 0) {
      if (this.lastDisposal == 2) {
        int top = Math.max(0, this.lastRect[1]);
        int bottom = Math.min(this.lastRect[3], this.height);
        int left = Math.max(0, this.lastRect[0]);
        int right = Math.min(this.lastRect[2], this.width);
        if ((controlData != null) && (controlData[3] == 1))
        {
          for (int i = top; i < bottom; 
            i++)
            for (int j = left; j < right; j++)
            {
              this.canvas[(i * this.width + j)] = 0;
            }
        }
        else
        {
          for (int i = top; i < bottom; 
            i++) {
            for (int j = left; j < right; j++)
            {
              this.canvas[(i * this.width + j)] = this.bgPixel;
            }
          }
        }
      }

    }

    int[] map = this.canvas;
    frame.decodePixels();
    boolean hasTransparentPixel = false;

    if (frame.hasLocalTable == 1)
      loadColorTable(frame.localTableOffset, frame.localTableLength);
    else {
      loadColorTable(this.globalTableOffset, this.globalTableLength);
    }

    int transColorIndex = 0;
    int transColor = 0;

    if ((controlData != null) && (controlData[3] == 1))
    {
      hasTransparentPixel = true;
      transColorIndex = controlData[5];

      transColor = globalColorTable[transColorIndex];
      // The transparent entry becomes 0 for this frame only, so its pixels skip the write below
      // and keep what the canvas shows; it is restored afterwards.
      globalColorTable[transColorIndex] = 0;
    }
    colorTable = globalColorTable;

    int countPerLine = frame.width;
    int lineCount = frame.height;
    int startX = frame.left;
    int startY = frame.top;
    int realY = 0;
    for (int y = 0; y < lineCount; y++) {
      realY = startY + y;
      if (realY >= this.height) {
        continue;
      }

      int lineStart = realY * this.width;
      int start = lineStart + startX;
      int end = start + countPerLine;
      // clip to the end of the canvas row
      if (lineStart + this.width < end) {
        end = lineStart + this.width;
      }

      int source = y * countPerLine;

      for (int i = start; i < end; i++) {
        int colorIndex = this.pixelIndices[(source++)] & 0xFF;
        int color = colorTable[colorIndex];
        if (color != 0)
        {
          map[i] = color;
        }
      }
    }

    if (hasTransparentPixel) {
      colorTable[transColorIndex] = transColor;
    }
    // State for the next call: the disposal method, the rectangle with exclusive right and bottom
    // edges, and the background fill, which is 0 when the global table's background index is also
    // the transparent index.
    this.bgPixel = this.bgColor;
    this.lastDisposal = 0;
    if (controlData != null) {
      this.lastDisposal = controlData[1];
      if ((frame.hasLocalTable == 0) && (this.bgColorIndex == controlData[5])) {
        this.bgPixel = 0;
      }

    }

    this.lastRect[0] = frame.left;
    this.lastRect[1] = frame.top;
    this.lastRect[2] = (frame.left + frame.width);
    this.lastRect[3] = (frame.top + frame.height);

    // Wraps so the animation loops; the same canvas array is returned every call and changes with
    // the next.
    if (this.frameIndex >= this.frameCount) {
      this.frameIndex = 0;
    }
    return this.canvas;
  }

  final int getDelay() {
    // Looks back one frame because nextFrame has already advanced: with 3 frames, after frame 2
    // the index wraps to 0 and this gives frame 2's delay; 0 without control data, and it throws
    // when there are no frames.
    int prevFrameIndex = this.frameIndex - 1;
    if (prevFrameIndex < 0) {
      prevFrameIndex = this.frameCount - 1;
    }
    if ((prevFrameIndex >= 0) && (prevFrameIndex < this.frameCount)) {
      GifFrame frame = (GifFrame)this.frames.elementAt(prevFrameIndex);
      int delay = 0;
      int[] controlData = frame.controlData;
      if (controlData != null) {
        delay = controlData[4];
      }

      return delay;
    }
    throw new IllegalArgumentException("the frame[ " + prevFrameIndex + " ]" + "is invalid");
  }
}
