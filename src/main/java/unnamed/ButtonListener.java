package unnamed;

public interface ButtonListener
{

    /**
     * Receives the label that was activated; ChatManager compares it by reference.
     */
    public abstract void onCommand(TextLabel button);
}
