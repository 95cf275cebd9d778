package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Widget that renders either a static image or an animated frame sequence, optionally rotated and scaled.
public final class ProgressItem extends Widget {

	private boolean upright = true;
	private GifDecoder frameSource;
	private long lastFrameTime;
	private int[] scratchPixels;
	private int[] frameData;
	Image frameImage;

	ProgressItem(Image image, GifDecoder decoder, Widget parent) {
		super(parent);
		setSource(image, decoder);
	}

	/**
	 * Moves to the next frame once the decoder's delay has passed; a widget without a decoder
	 * takes itself off the update thread.
	 */
	final void update(long t, FrameTime clip) {
		super.update(t, clip);
		if (super.isVisible()) {
			GifDecoder local = frameSource;
			if (local != null) {
				if (System.currentTimeMillis() - lastFrameTime >= local.getDelay()) {
					frameData = local.nextFrame();
					lastFrameTime = System.currentTimeMillis();
					clip.setClip(super.getAbsoluteX(), super.getAbsoluteY(), screenX + width, screenY + height);
				}
			} else {
				UpdateThread.getInstance().remove(this);
			}
		}
	}

	/**
	 * The widget stays registered for updates only while it is visible and animated.
	 */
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

	/**
	 * Exactly one of image and decoder must be given; both or neither leaves the widget with no
	 * content.
	 */
	final void setSource(Image image, GifDecoder decoder) {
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
			// The first frame is prepared now, so paint has pixels before the first update.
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
	 * Sizes of zero or less keep the source size; when not horizontal, width and height are the
	 * rotated size.
	 */
	final void handlePointer(int newWidth, int newHeight, boolean horizontal) {
		Image imgCopy = frameImage;
		GifDecoder decoderCopy = frameSource;
		if (imgCopy != null) {
			if (horizontal) {
				width = (newWidth > 0) ? newWidth : imgCopy.getWidth();
				height = (newHeight > 0) ? newHeight : imgCopy.getHeight();
				if (imgCopy.getWidth() != width || imgCopy.getHeight() != height) {
					frameImage = BitUtil.scaleImage(imgCopy, width, height);
				}
			} else {
				width = (newWidth > 0) ? newWidth : imgCopy.getHeight();
				height = (newHeight > 0) ? newHeight : imgCopy.getWidth();
				// A 40x20 image shown rotated is 20 wide and 40 tall, so it is scaled before
				// rotation, to height by width.
				if (imgCopy.getWidth() != height || imgCopy.getHeight() != width) {
					frameImage = BitUtil.scaleImage(imgCopy, height, width);
				}
			}
		} else if (decoderCopy != null) {
			if (scratchPixels == null || width != newWidth || height != newHeight) {
				// paintContent allocates it once the new size is known
				scratchPixels = null;
			}

			if (horizontal) {
				width = (newWidth > 0) ? newWidth : decoderCopy.getWidth();
				height = (newHeight > 0) ? newHeight : decoderCopy.getHeight();
			} else {
				width = (newWidth > 0) ? newWidth : decoderCopy.getHeight();
				height = (newHeight > 0) ? newHeight : decoderCopy.getWidth();
			}
		}

		// Stored last, after the sizes above were worked out for the new orientation.
		upright = horizontal;
	}

	final void paintContent(Graphics g) {
		Image imgObj = frameImage;
		GifDecoder decoderObj = frameSource;
		if (imgObj != null) {
			if (upright) {
				g.drawImage(imgObj, super.getAbsoluteX(), super.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(imgObj, 0, 0, imgObj.getWidth(), imgObj.getHeight(), Sprite.TRANS_ROT90, super.getAbsoluteX(), super.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
			}
		} else {
			int[] frame;
			if (decoderObj == null || (frame = frameData) == null) {
				return;
			}
			if (upright) {
				if (width == decoderObj.getWidth() && height == decoderObj.getHeight()) {
					g.drawRGB(frame, 0, width, super.getAbsoluteX(), super.getAbsoluteY(), width, height, true);
				} else {
					if (scratchPixels == null) {
						scratchPixels = new int[width * height];
					}
					BitUtil.resampleRgb(frame, decoderObj.getWidth(), decoderObj.getHeight(), scratchPixels, width, height);
					g.drawRGB(scratchPixels, 0, width, super.getAbsoluteX(), super.getAbsoluteY(), width, height, true);
				}
			} else if (width != decoderObj.getHeight() || height != decoderObj.getWidth()) {
				if (scratchPixels == null) {
					scratchPixels = new int[width * height];
				}
				BitUtil.resampleRgb(frame, decoderObj.getWidth(), decoderObj.getHeight(), scratchPixels, height, width);
				drawTransposed(scratchPixels, super.getAbsoluteX(), super.getAbsoluteY(), width, height, g);
			} else {
				drawTransposed(frame, super.getAbsoluteX(), super.getAbsoluteY(), width, height, g);
			}
		}
	}

	/**
	 * Draws the pixels turned a quarter turn one point at a time, since drawRGB takes no
	 * transform; rows in pixels are srcHeight long.
	 */
	private static void drawTransposed(int[] pixels, int originX, int originY, int srcWidth, int srcHeight, Graphics g) {
		int srcIndex = 0;
		int y = 0;
		int columnBase = (srcWidth - 1) * srcHeight;
		int x = 0;
		while (x < srcHeight) {
			int destX = 0;
			// Output point (destX, y) reads source row srcWidth-1-destX, column y: with srcWidth 3
			// and srcHeight 2, point (0,0) reads index 4.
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
