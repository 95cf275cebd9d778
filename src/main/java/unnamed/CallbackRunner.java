package unnamed;

final class CallbackRunner
    implements Runnable
{

    /**
     * Wraps connectSelected so it can be passed wherever a Runnable is expected.
     */
    CallbackRunner(BluetoothSearch bluetoothSearch)
    {
        search = bluetoothSearch;
    }

    public final void run()
    {
        search.connectSelected();
    }

    private final BluetoothSearch search;
}
