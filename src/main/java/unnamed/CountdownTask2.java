package unnamed;

import java.util.TimerTask;

final class CountdownTask2 extends TimerTask
{

    CountdownTask2(PlayerSeat owner)
    {
        this.owner = owner;
        first = true;
    }

    /**
     * Runs once per timer tick. With timeout 30 the sound plays once when countdown reaches 9, but
     * only if sound is enabled.
     */
    public final void run()
    {
        owner.countdown--;
        if(owner.countdown < owner.timeout / 3 && first && GameResources.roomClient.timerActive)
        {
            first = false;
            GameResources.gameData.startFadeThread(200);
        }
        // At zero the seat is marked timed out and the timer is stopped before onTick runs.
        if(owner.countdown <= 0)
        {
            owner.timedOut = true;
            owner.stopTimer();
            owner.onTick();
        }
    }

    private final PlayerSeat owner;
    private boolean first;
}
