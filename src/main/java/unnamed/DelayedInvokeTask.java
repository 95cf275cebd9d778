package unnamed;

final class DelayedInvokeTask
    implements Runnable
{

    /**
     * After about 500 ms this connects to the selected room. An interrupt only shortens the delay.
     */
    public final void run()
    {
        try
        {
            Thread.sleep(500L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        owner.connectSelected();
    }

    private final BluetoothHost owner;

    DelayedInvokeTask(BluetoothHost host)
    {
        owner = host;
    }
}
