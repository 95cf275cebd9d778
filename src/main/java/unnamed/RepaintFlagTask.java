package unnamed;

final class RepaintFlagTask
    implements Runnable
{

    /**
     * Holds tertiaryRoomClient.passed up for about 1.5 s. The call blocks, so run it on its own
     * thread.
     */
    public final void run()
    {
        GameResources.tertiaryRoomClient.passed = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        GameResources.tertiaryRoomClient.passed = false;
    }

    RepaintFlagTask(PlayerSeat seat)
    {

    }
}
