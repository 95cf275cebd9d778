/*
 * Shows either a still Image or frames pulled from a GifDecoder, one source at a time, and can
 * turn either of them a quarter turn. setSource picks the source and its natural size, layout
 * fixes the final size and orientation and scales still images, and paintContent draws the image
 * or current frame. update advances the animation once the decoder's delay has passed. The widget
 * registers with UpdateThread only while it is visible and animated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Widget that renders either a static image or an animated frame sequence, optionally rotated and scaled.
public final class ProgressItem extends Widget {

	/**
	 * True for normal orientation; false means content is drawn turned 90 degrees, so width and
	 * height are swapped relative to the source.
	 */
	private boolean upright = true;
	private GifDecoder frameSource;
	private long lastFrameTime;
	/**
	 * Buffer for frames resampled to the widget size; cleared when the size changes and rebuilt on
	 * demand in paintContent.
	 */
	private int[] scratchPixels;
	private int[] frameData;
	Image frameImage;

	ProgressItem(Image image, GifDecoder decoder, Widget parent) {
		super(parent);
		setSource(image, decoder);
	}

	final void update(long time, FrameTime clip) {
		super.update(time, clip);
		if (super.isVisible()) {
			GifDecoder decoder = frameSource;
			if (decoder != null) {
				// A new frame is taken only after the decoder's delay for the current one; the
				// widget's rectangle is then added to the repaint clip.
				if (System.currentTimeMillis() - lastFrameTime >= decoder.getDelay()) {
					frameData = decoder.nextFrame();
					lastFrameTime = System.currentTimeMillis();
					clip.include(super.getAbsoluteX(), super.getAbsoluteY(), screenX + width, screenY + height);
				}
			} else {
				// A still image needs no ticks, so the widget drops out of the update loop.
				UpdateThread.getInstance().remove(this);
			}
		}
	}

	final void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (frameSource != null) {
				UpdateThread.getInstance().add(this);
				return;
			}
			UpdateThread.getInstance().remove(this);
			return;
		}
		UpdateThread.getInstance().remove(this);
	}

	final void setSource(Image image, GifDecoder decoder) {
		// If both sources or neither are given, both fields are cleared and nothing is drawn;
		// width and height keep their old values.
		if ((image == null && decoder == null) || (image != null && decoder != null)) {
			frameImage = null;
			frameSource = null;
			return;
		}
		frameImage = image;
		frameSource = decoder;
		frameData = null;
		if (image != null) {
			if (upright) {
				width = image.getWidth();
				height = image.getHeight();
			} else {
				width = image.getHeight();
				height = image.getWidth();
			}
		} else if (decoder != null) {
			// The animation restarts from its first frame, which is decoded at once so
			// paintContent has something to draw.
			decoder.resetFrameIndex();
			frameData = decoder.nextFrame();
			lastFrameTime = System.currentTimeMillis();
			if (upright) {
				width = decoder.getWidth();
				height = decoder.getHeight();
			} else {
				width = decoder.getHeight();
				height = decoder.getWidth();
			}
		}
	}

	/**
	 * Sizes of zero or less fall back to the source's natural size, swapped when not horizontal;
	 * e.g. a 40x20 image laid out rotated with 0,0 becomes 20 wide and 40 tall.
	 */
	final void layout(int newWidth, int newHeight, boolean horizontal) {
		Image image = frameImage;
		GifDecoder decoder = frameSource;
		if (image != null) {
			if (horizontal) {
				width = (newWidth > 0) ? newWidth : image.getWidth();
				height = (newHeight > 0) ? newHeight : image.getHeight();
				if (image.getWidth() != width || image.getHeight() != height) {
					frameImage = BitUtil.scaleImage(image, width, height);
				}
			} else {
				width = (newWidth > 0) ? newWidth : image.getHeight();
				height = (newHeight > 0) ? newHeight : image.getWidth();
				// In rotated mode the image is scaled to its pre-rotation shape, height by width,
				// because drawing then turns it 90 degrees.
				if (image.getWidth() != height || image.getHeight() != width) {
					frameImage = BitUtil.scaleImage(image, height, width);
				}
			}
		} else if (decoder != null) {
			// Compared against the old size before width and height are overwritten below.
			if (scratchPixels == null || width != newWidth || height != newHeight) {
				// paintContent allocates it once the new size is known
				scratchPixels = null;
			}

			if (horizontal) {
				width = (newWidth > 0) ? newWidth : decoder.getWidth();
				height = (newHeight > 0) ? newHeight : decoder.getHeight();
			} else {
				width = (newWidth > 0) ? newWidth : decoder.getHeight();
				height = (newHeight > 0) ? newHeight : decoder.getWidth();
			}
		}

		upright = horizontal;
	}

	final void paintContent(Graphics g) {
		Image image = frameImage;
		GifDecoder decoder = frameSource;
		if (image != null) {
			if (upright) {
				g.drawImage(image, super.getAbsoluteX(), super.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, super.getAbsoluteX(), super.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
			}
		} else {
			int[] frame;
			if (decoder == null || (frame = frameData) == null) {
				return;
			}
			if (upright) {
				// A frame is drawn directly only at its natural size; otherwise it is first
				// resampled into scratchPixels.
				if (width == decoder.getWidth() && height == decoder.getHeight()) {
					g.drawRGB(frame, 0, width, super.getAbsoluteX(), super.getAbsoluteY(), width, height, true);
				} else {
					if (scratchPixels == null) {
						scratchPixels = new int[width * height];
					}
					BitUtil.resampleRgb(frame, decoder.getWidth(), decoder.getHeight(), scratchPixels, width, height);
					g.drawRGB(scratchPixels, 0, width, super.getAbsoluteX(), super.getAbsoluteY(), width, height, true);
				}
			} else if (width != decoder.getHeight() || height != decoder.getWidth()) {
				if (scratchPixels == null) {
					scratchPixels = new int[width * height];
				}
				BitUtil.resampleRgb(frame, decoder.getWidth(), decoder.getHeight(), scratchPixels, height, width);
				drawTransposed(scratchPixels, super.getAbsoluteX(), super.getAbsoluteY(), width, height, g);
			} else {
				drawTransposed(frame, super.getAbsoluteX(), super.getAbsoluteY(), width, height, g);
			}
		}
	}

	/**
	 * Draws the pixels turned a quarter clockwise, one at a time with setColor and drawLine.
	 * pixels holds srcWidth rows of srcHeight values, and output pixel (destX, y) comes from row
	 * srcWidth - 1 - destX, column y; with srcWidth 3 and srcHeight 2, output (0,0) reads index 4
	 * and (2,0) reads index 0.
	 */
	private static void drawTransposed(int[] pixels, int originX, int originY, int srcWidth, int srcHeight, Graphics g) {
		int y = 0;
		int columnBase = (srcWidth - 1) * srcHeight;
		int x = 0;
		while (x < srcHeight) {
			int destX = 0;
			int srcPos = columnBase + x;
			for (int colIndex = 0; colIndex < srcWidth; colIndex++) {
				g.setColor(pixels[srcPos]);
				g.drawLine(destX + originX, y + originY, destX + originX, y + originY);
				destX++;
				srcPos -= srcHeight;
			}
			y++;
			x++;
		}
	}
}
