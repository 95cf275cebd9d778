package unnamed;

final class DelayedCallTask
    implements Runnable
{

    /**
     * Blocks 2 s, then ends the round (another player escaped).
     */
    public final void run()
    {
        try
        {
            Thread.sleep(2000L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        GameResources.screen.endGame();
    }

    DelayedCallTask(PlayerSeat seat)
    {

    }
}
