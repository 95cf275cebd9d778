/*
 * Sets the secondary room client's passed flag, sleeps once, then clears it.
 */
package unnamed;

final class SoundFlagTask
    implements Runnable
{

    /**
     * Holds secondaryRoomClient.passed up for about 1.5 s, blocking the caller.
     */
    public final void run()
    {
        GameResources.secondaryRoomClient.passed = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch(InterruptedException e)
        {
            // An interrupt only shortens the hold; the flag is still cleared afterwards.
            e.printStackTrace();
        }
        GameResources.secondaryRoomClient.passed = false;
    }

    SoundFlagTask(PlayerSeat seat)
    {

    }
}
