/*
 * Sets the primary room client's passed flag, sleeps once, then clears it.
 */
package unnamed;

final class InputFlagTask
    implements Runnable
{

    /**
     * Holds roomClient.passed up for about 1.5 s, blocking the caller.
     */
    public final void run()
    {
        GameResources.roomClient.passed = true;
        try
        {
            Thread.sleep(1500L);
        }
        catch(InterruptedException e)
        {
            // An interrupt only shortens the hold; the flag is still cleared afterwards.
            e.printStackTrace();
        }
        GameResources.roomClient.passed = false;
    }

    InputFlagTask(PlayerSeat seat)
    {

    }
}
