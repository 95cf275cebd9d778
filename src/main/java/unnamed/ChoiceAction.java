package unnamed;

public final class ChoiceAction
{

    /**
     * Plain field holder with no behaviour; created only inside this package.
     */
    ChoiceAction()
    {
    }

    String id;
    String name;
    String text;
    String url;
}
