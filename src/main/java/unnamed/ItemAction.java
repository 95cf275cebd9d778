package unnamed;

public final class ItemAction
{

    /**
     * Field holder; address and content feed the message box in ScreenFactory.
     */
    ItemAction()
    {
    }

    String address;
    String content;
    boolean enabled;
    int type;
    int index;
    boolean visible;
}
