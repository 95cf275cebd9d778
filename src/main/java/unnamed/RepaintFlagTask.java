package unnamed;

final class RepaintFlagTask
    implements Runnable
{

    /**
     * Holds tertiaryRoomClient.flag up for about 1.5 s. The call blocks, so run it on its own
     * thread.
     */
    public final void run()
    {
        GameResources.tertiaryRoomClient.flag = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        GameResources.tertiaryRoomClient.flag = false;
    }

    RepaintFlagTask(PlayerSeat playerseat1)
    {

    }
}
