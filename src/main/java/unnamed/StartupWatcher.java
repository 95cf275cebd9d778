package unnamed;

final class StartupWatcher
    implements Runnable
{

    /**
     * Unless this phone created the room, this starts the search thread and waits for its
     * connection before starting the server thread.
     */
    public final void run()
    {
        if(!owner.isCreator)
        {
            owner.searchThread.start();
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
                    catch(InterruptedException e) { }
                }
                // The wait can end by interrupt without a connection.
                if(owner.connection == null)
                    return;
            }
            if(!owner.roomFull)
                owner.serverThread.start();
            return;
        } else
        if(!owner.roomFull)
            owner.serverThread.start();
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
