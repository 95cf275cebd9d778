package unnamed;

final class DelayedCallTask
    implements Runnable
{

    /**
     * Blocks 2 s, then refreshes the current screen.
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
        GameResources.screen.refresh();
    }

    DelayedCallTask(PlayerSeat playerseat1)
    {

    }
}
