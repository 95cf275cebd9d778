package unnamed;

final class SoundFlagTask
    implements Runnable
{

    /**
     * Holds secondaryRoomClient.flag up for about 1.5 s, blocking the caller.
     */
    public final void run()
    {
        GameResources.secondaryRoomClient.flag = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        GameResources.secondaryRoomClient.flag = false;
    }

    SoundFlagTask(PlayerSeat playerseat1)
    {

    }
}
