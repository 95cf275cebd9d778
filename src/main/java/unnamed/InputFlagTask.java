package unnamed;

final class InputFlagTask
    implements Runnable
{

    /**
     * Holds roomClient.flag up for about 1.5 s, blocking the caller.
     */
    public final void run()
    {
        GameResources.roomClient.flag = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        GameResources.roomClient.flag = false;
    }

    InputFlagTask(PlayerSeat playerseat1)
    {

    }
}
