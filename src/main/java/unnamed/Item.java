package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Item extends Widget
{

    /**
     * Text is stored here, but no size or lines exist until layout runs.
     */
    Item(String s, Widget parent, Font font, int color, int mode)
    {
        super(parent);
        this.mode = mode;
        horizontal = true;
        this.font = font;
        this.color = color;
        setText(s);
    }

    /**
     * Only the reference changes; lines, width and textWidth keep their old values until layout
     * runs again.
     */
    final void setText(String s)
    {
        if(text != s)
        {
            text = s;
        }
    }

    /**
     * Mode 1 is a single-line marquee that registers with UpdateThread when the text overflows.
     * Other modes wrap horizontally or size to one character width vertically. SpecialText keeps
     * its own lines and height.
     */
    final void layout(int preferredWidth, int preferredHeight, boolean horizontal)
    {
        if(text != null)
        {
            if(horizontal)
            {
                if(preferredWidth > 0)
                    width = preferredWidth;
                else
                    width = font.stringWidth(text);
                textWidth = font.stringWidth(text);
                scroll = 0;
                if(mode == 1)
                {
                    height = font.getHeight() + (padding << 1);
                    if(textWidth > width)
                        UpdateThread.getInstance().add(this);
                } else
                if(!(this instanceof SpecialText))
                {
                    UpdateThread.getInstance().remove(this);
                    lines = Util.wrapText(text, width, font);
                    // Example: 3 lines, font height 16 and padding 2 give 3 * 18 + 2 = 56.
                    height = (font.getHeight() + padding) * lines.length + padding;
                }
            } else
            {
                if(preferredHeight > 0)
                    height = preferredHeight;
                else
                    height = font.getHeight() * text.length();
                // In vertical layout textWidth holds the stacked height of all characters, which
                // update and paint use as the scroll length.
                textWidth = font.getHeight() * text.length();
                scroll = 0;
                if(mode == 1)
                {
                    width = font.stringWidth("\u554A");
                    if(textWidth > height)
                        UpdateThread.getInstance().add(this);
                } else
                if(!(this instanceof SpecialText))
                {
                    UpdateThread.getInstance().remove(this);
                    width = font.stringWidth("\u554A");
                }
            }
        }
        // The orientation is recorded even when text is null.
        this.horizontal = horizontal;
    }

    void update(long now, FrameTime frame)
    {
        if(!super.isVisible())
            return;
        if(mode == 1)
        {
            // Scroll holds at 0 for 2000 ms, then moves one pixel per call until the text has
            // fully passed. The time is then restamped to start the next pause.
            if(now - lastScrollTime > 2000L)
            {
                if(scroll + textWidth > 0)
                    scroll--;
                else
                    lastScrollTime = now;
            } else
            {
                scroll = 0;
            }
            int x = super.getAbsoluteX();
            int y = super.getAbsoluteY();
            // The last two arguments are the right and bottom edges, not a size.
            frame.include(x, y, x + width, y + height);
        }
    }

    void paintContent(Graphics graphics)
    {
        String s;
        if((s = text) == null)
            return;
        graphics.setColor(color);
        graphics.setFont(font);
        if(horizontal)
        {
            if(mode == 1)
            {
                if(width < textWidth)
                {
                    // The caller's clip is saved and restored so the marquee clip does not leak
                    // into later painting.
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    int x = super.getAbsoluteX();
                    int y = super.getAbsoluteY() + padding;
                    graphics.setClip(x, y, width, height);
                    graphics.drawString(s, x + scroll, y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                } else
                {
                    // Text that fits is centered.
                    graphics.drawString(s, super.getAbsoluteX() + (width >> 1), super.getAbsoluteY() + padding, Graphics.HCENTER | Graphics.TOP);
                }
                return;
            }
            String wrapped[];
            // lines stays null until a horizontal non-marquee layout, so nothing is drawn before
            // that.
            if((wrapped = lines) == null)
                return;
            int x = super.getAbsoluteX();
            int y = super.getAbsoluteY() + padding;
            int lineHeight = font.getHeight() + padding;
            for(int k = 0; k < wrapped.length; k++)
            {
                graphics.drawString(wrapped[k], x, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }

        } else
        {
            int halfWidth = width >> 1;
            if(height < textWidth)
            {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                int x = super.getAbsoluteX();
                int y = super.getAbsoluteY();
                graphics.setClip(x, y, width, height);
                int length = s.length();
                int lineHeight = font.getHeight();
                for(int k = 0; k < length; k++)
                {
                    // One character per row, centered on the item, all shifted by the scroll
                    // offset.
                    graphics.drawString(s.substring(k, k + 1), x + halfWidth, y + scroll, Graphics.HCENTER | Graphics.TOP);
                    y += lineHeight;
                }

                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            } else
            {
                int x = super.getAbsoluteX();
                int y = super.getAbsoluteY();
                int length = s.length();
                int lineHeight = font.getHeight();
                for(int k = 0; k < length; k++)
                {
                    graphics.drawString(s.substring(k, k + 1), x + halfWidth, y, Graphics.HCENTER | Graphics.TOP);
                    y += lineHeight;
                }

            }
        }
    }

    int textWidth;
    boolean horizontal;
    long lastScrollTime;
    int padding;
    String text;
    private String lines[];
    private Font font;
    int color;
    private int mode;
    private int scroll;
}
