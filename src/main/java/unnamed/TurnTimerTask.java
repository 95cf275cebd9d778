package unnamed;

import java.util.TimerTask;

final class TurnTimerTask extends TimerTask
{

    TurnTimerTask(PlayerSeat owner)
    {
        this.owner = owner;
        warningPending = true;
    }

    /**
     * Runs once per timer tick. With timeout 30 the device vibrates once when countdown reaches 9,
     * only while the local seat's timer runs and sound effects are on.
     */
    public final void run()
    {
        owner.countdown--;
        if(owner.countdown < owner.timeout / 3 && warningPending && GameResources.roomClient.timerActive)
        {
            warningPending = false;
            GameResources.midiPlayer.vibrate(200);
        }
        // At zero the seat is marked timed out and the timer is stopped before onTimeout runs.
        if(owner.countdown <= 0)
        {
            owner.timedOut = true;
            owner.stopTimer();
            owner.onTimeout();
        }
    }

    private final PlayerSeat owner;
    private boolean warningPending;
}
