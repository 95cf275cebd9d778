package unnamed;

final class StartupWatcher
    implements Runnable
{

    /**
     * Unless finished, this starts the accept thread and waits for a connection before starting
     * the reader.
     */
    public final void run()
    {
        if(!owner.finished)
        {
            owner.acceptThread.start();
            synchronized(owner)
            {
                // Checking under the lock before waiting means a notify sent earlier is not
                // missed.
                if(owner.connection == null)
                {
                    try
                    {
                        owner.wait();
                    }
                    catch(java.lang.InterruptedException interruptedexception) { }
                }
                // The wait can end by interrupt without a connection.
                if(owner.connection == null)
                    return;
            }
            if(!owner.started)
                owner.readerThread.start();
            return;
        } else
        if(!owner.started)
            owner.readerThread.start();
    }

    private final BluetoothHost owner;

    /**
     * Only the second argument is kept.
     */
    StartupWatcher(BluetoothHost owner, BluetoothHost host)
    {
        this.owner = host;
    }
}
