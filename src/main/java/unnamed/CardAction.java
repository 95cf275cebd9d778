package unnamed;

import javax.microedition.lcdui.Image;

public final class CardAction
{

    /**
     * Field holder; ScreenFactory prefills keyword, reports id and appends input to searchUrl.
     */
    CardAction()
    {
    }

    String id;
    String name;
    Image image;
    String searchUrl;
    String text;
    String keyword;
}
