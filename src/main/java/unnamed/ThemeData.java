package unnamed;

import javax.microedition.lcdui.Image;

public final class ThemeData
{

    /**
     * Groups one entry's fields and action arrays; every field stays null until assigned.
     */
    ThemeData()
    {
    }

    String id;
    String name;
    Image image;
    String title;
    String text;
    ItemAction itemActions[];
    ResultAction resultActions[];
    ChoiceAction choiceActions[];
    ChoiceResultAction choiceResultActions[];
    ProfileInfo profile;
    CardAction card;
}
