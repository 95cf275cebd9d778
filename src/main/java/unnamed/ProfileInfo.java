package unnamed;

public final class ProfileInfo
{

    /**
     * Plain field holder with no behaviour; created only inside this package.
     */
    ProfileInfo()
    {
    }

    String name;
    String title;
    String text;
    String url;
    int type;
}
