package unnamed;

import java.util.Vector;

/**
 * A single thread updates registered widgets about every 50 ms while the ad banner is active. It
 * parks when the list is empty.
 */
public final class UpdateThread extends Thread
{
	private static UpdateThread instance;
	private final Vector tasks = new Vector();
	private boolean idle = false;
	
	private UpdateThread()
	{
	}
	
	static final UpdateThread getInstance()
	{
		if (instance == null)
			instance = new UpdateThread();
		return instance;
	}
	
	final void add(Widget task)
	{
		synchronized(this)
		{
			// The thread starts on the first add. The isAlive check runs under the lock, so
			// start() is not called on a running thread.
			if (!isAlive())
			{
				start();
			}
			// Duplicates are ignored.
			if (tasks.indexOf(task) < 0)
			{
				tasks.addElement(task);
				// This wakes run() if it parked on an empty list.
				if (idle)
				{
					idle = false;
					this.notifyAll();
				}
			}
		}
	}
	
	final void remove(Widget task)
	{
		synchronized(this)
		{
			tasks.removeElement(task);
		}
	}
	
	public final void run()
	{
		FrameTime invalidRect = new FrameTime();
        Widget widget = null;
		
		while (true)
		{
			try
			{
		        Thread.sleep(50L);
		        long now = System.currentTimeMillis();
		        synchronized (this)
		        {
		        	if (idle)
		        		wait();
		        	// An inactive banner skips the tick but does not park.
		        	if (DeviceInfo.instance == null || !DeviceInfo.instance.active)
		        		continue;
		        	int activeCount = tasks.size();
		        	if (activeCount <= 0)
		        	{
		        		idle = true;
		        		continue;
		        	}
		        	// Walking from the end lets a widget remove itself during update without
		        	// skipping others.
		        	for (int i = activeCount - 1; i >= 0; --i)
		        	{
		        		widget = (Widget)tasks.elementAt(i);
		        		widget.update(now, invalidRect);
		        	}
		        	// The region collected from all widgets is applied once per tick.
		        	invalidRect.apply();
		        }
			}
			catch (Throwable error)
			{
				// Errors are logged and the loop keeps running.
				error.printStackTrace();
			}
		}
	}
}
