package unnamed;

public final class ResultAction
{

    /**
     * Plain field holder with no behaviour; created only inside this package.
     */
    ResultAction()
    {
    }

    String id;
    String name;
    String title;
    String text;
    String url;
}
