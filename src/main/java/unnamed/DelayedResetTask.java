/*
 * run sleeps on whatever thread calls it, so it should be started on a thread of its own.
 */
package unnamed;

final class DelayedResetTask
    implements Runnable
{

    /**
     * Clears the seat's faceShowing flag after about 2 s.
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
        owner.faceShowing = false;
    }

    private final PlayerSeat owner;

    DelayedResetTask(PlayerSeat caller, PlayerSeat seat)
    {
        // The first argument is ignored; only seat is kept.
        this.owner = seat;
    }
}
