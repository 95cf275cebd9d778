package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a bar whose first half is a stack of one-pixel bands and whose rest is solid color, with
 * a one-pixel edge line on the far side.
 */
public final class SolidPaint extends Painter
{

    public SolidPaint(int color)
    {
        this.color = color;
        // Both gradient colors carry alpha 0x88, so no blend divisor that includes them can be
        // zero.
        gradientColors = new int[] {
            0x88000000, 0x88ffffff
        };
        edgeColor = 0x88000000;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics, boolean horizontal)
    {
        int half = 0;
        int extent;
        if(horizontal)
        {
            // drawLine includes both end points, so width - 1 spans exactly width pixels.
            extent = width - 1;
            half = height >> 1;
        } else
        {
            extent = height - 1;
            half = width >> 1;
        }
        // Bands depend only on their count and on colors fixed at construction, so they are
        // rebuilt only when half changes.
        if(bands == null || bands.length != half)
        {
            bands = BitUtil.gradient(gradientColors[1], 0x22ffffff, half);
            // Blends below are alpha-weighted averages in 8.8 fixed point. Example: alpha 255, red
            // 200 over alpha 136, red 0 gives (255*200<<8)/391 = 33391, which shifts down to red
            // 130. Results are opaque.
            int alpha = color >>> 24;
            int red = color >>> 16 & 0xff;
            int green = color >>> 8 & 0xff;
            int blue = color & 0xff;
            int edgeAlpha = gradientColors[0] >>> 24;
            int edgeRed = gradientColors[0] >>> 16 & 0xff;
            int edgeGreen = gradientColors[0] >>> 8 & 0xff;
            int edgeBlue = gradientColors[0] & 0xff;
            // edge color: first gradient color blended with the base color by alpha weight
            edgeColor = 0xff000000 | (edgeAlpha * edgeRed << 8) / (alpha + edgeAlpha) + (alpha * red << 8) / (alpha + edgeAlpha) << 8 & 0xff0000
                    | (edgeAlpha * edgeGreen << 8) / (alpha + edgeAlpha) + (alpha * green << 8) / (alpha + edgeAlpha) & 0xff00
                    | (edgeAlpha * edgeBlue << 8) / (alpha + edgeAlpha) + (alpha * blue << 8) / (alpha + edgeAlpha) >>> 8;
            // blend every band with the base color
            for(int k = 0; k < bands.length; k++)
            {
                int bandAlpha = bands[k] >>> 24;
                int bandRed = bands[k] >>> 16 & 0xff;
                int bandGreen = bands[k] >>> 8 & 0xff;
                int bandBlue = bands[k] & 0xff;
                int r = (bandAlpha * bandRed << 8) / (alpha + bandAlpha) + (alpha * red << 8) / (alpha + bandAlpha);
                int g = (bandAlpha * bandGreen << 8) / (alpha + bandAlpha) + (alpha * green << 8) / (alpha + bandAlpha);
                int b = (bandAlpha * bandBlue << 8) / (alpha + bandAlpha) + (alpha * blue << 8) / (alpha + bandAlpha);
                // Forcing alpha to 0xff here makes the divisor in the next pass at least 255.
                bands[k] = 0xff000000 | r << 8 & 0xff0000 | g & 0xff00 | b >>> 8;
            }

            // blend the gradient colors over the first bands
            if(bands.length >= 2)
            {
                // Only bands 0 and 1 are overwritten; the length check above keeps both indexes in
                // range.
                for(int k = 0; k < gradientColors.length; k++)
                {
                    int topAlpha = gradientColors[k] >>> 24;
                    int topRed = gradientColors[k] >>> 16 & 0xff;
                    int topGreen = gradientColors[k] >>> 8 & 0xff;
                    int topBlue = gradientColors[k] & 0xff;
                    int bandAlpha = bands[k] >>> 24;
                    int bandRed = bands[k] >>> 16 & 0xff;
                    int bandGreen = bands[k] >>> 8 & 0xff;
                    int bandBlue = bands[k] & 0xff;
                    int r = (bandAlpha * bandRed << 8) / (topAlpha + bandAlpha) + (topAlpha * topRed << 8) / (topAlpha + bandAlpha);
                    int g = (bandAlpha * bandGreen << 8) / (topAlpha + bandAlpha) + (topAlpha * topGreen << 8) / (topAlpha + bandAlpha);
                    int b = (bandAlpha * bandBlue << 8) / (topAlpha + bandAlpha) + (topAlpha * topBlue << 8) / (topAlpha + bandAlpha);
                    bands[k] = 0xff000000 | r << 8 & 0xff0000 | g & 0xff00 | b >>> 8;
                }

            }
        }
        if(horizontal)
        {
            for(int k = 0; k < half; k++)
            {
                graphics.setColor(bands[k]);
                graphics.drawLine(x, y + k, x + extent, y + k);
            }

            // setColor ignores the high byte, so the base color's alpha only affects the band
            // blend, not this fill.
            graphics.setColor(color);
            graphics.fillRect(x, y + half, extent + 1, height - half);
            graphics.setColor(edgeColor);
            // Drawn last, the edge overwrites the final fill row. With height 21 there are 10 band
            // rows, fill rows 10 to 20, and the edge on row 20.
            graphics.drawLine(x, (y + height) - 1, x + extent, (y + height) - 1);
        } else
        {
            for(int k = 0; k < half; k++)
            {
                graphics.setColor(bands[k]);
                graphics.drawLine(x + k, y, x + k, y + extent);
            }

            graphics.setColor(color);
            graphics.fillRect(x + half, y, width - half, extent + 1);
            graphics.setColor(edgeColor);
            graphics.drawLine((x + width) - 1, y, (x + width) - 1, y + extent);
        }
    }

    private int color;
    private final int gradientColors[];
    private int bands[];
    private int edgeColor;
}
