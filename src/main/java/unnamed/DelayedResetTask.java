package unnamed;

final class DelayedResetTask
    implements Runnable
{

    /**
     * Clears the seat's pending flag after about 2 s.
     */
    public final void run()
    {
        try
        {
            Thread.sleep(2000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        owner.pending = false;
    }

    private final PlayerSeat owner;

    /**
     * Only the second seat argument is stored.
     */
    DelayedResetTask(PlayerSeat owner, PlayerSeat playerseat1)
    {
        this.owner = playerseat1;
    }
}
