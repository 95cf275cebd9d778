package unnamed;

/**
 * Holds the download URL of a newer version, set by UpdateChecker when it finds one; null until
 * then.
 */
final class UpdateInfo {

    public static String url;
}
