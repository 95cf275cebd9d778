package unnamed;

public final class ChoiceResultAction
{

    /**
     * Plain field holder with no behaviour; created only inside this package.
     */
    ChoiceResultAction()
    {
    }

    String id;
    String name;
    String text;
}
