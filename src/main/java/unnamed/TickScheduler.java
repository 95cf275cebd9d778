/*
 * Runs one background thread that wakes about every 120 ms and updates each registered visible
 * Tickable. It merges their changes into one FrameTime rectangle and repaints just that area of
 * the shared canvas. register adds a component once and wakes a parked thread, and unregister
 * removes it. The queue and the idle flag are only touched while holding the single instance's
 * lock.
 */
package unnamed;

public final class TickScheduler extends Thread
{

    public TickScheduler()
    {
        queue = new ItemVector();
        idle = false;
    }

    public static final void register(Tickable component)
    {
        synchronized(instance)
        {
            if(!instance.isAlive())
                instance.start();
            // A component already queued is not added twice, so it ticks at most once per pass.
            if(instance.queue.indexOf(component) < 0)
            {
                instance.queue.add(component);
                if(instance.idle)
                {
                    instance.idle = false;
                    instance.notifyAll();
                }
            }
        }
    }

    public static final void unregister(Tickable component)
    {
        synchronized(instance)
        {
            instance.queue.remove(component);
        }
    }

    public final void run()
    {
        FrameTime invalidRect = new FrameTime();
        do
        {
            try
            {
                do
                {
                	Thread.sleep(120L);
                    long now = System.currentTimeMillis();
                    synchronized(instance)
                    {
                    	// wait releases the lock until register calls notifyAll after adding to
                    	// the parked, empty queue.
                    	if(instance.idle)
	                        instance.wait();
	                    int activeCount = instance.queue.size;
	                    if(activeCount <= 0)
	                    {
	                        instance.idle = true;
	                    } else
	                    {
	                        for(int i = activeCount - 1; i >= 0; i--)
	                        {
	                        	Tickable c = (Tickable)instance.queue.get(i);
	                        	// unregister re-enters the monitor this thread already holds,
	                        	// which Java allows.
	                        	if(c.isVisible())
	                        		c.update(invalidRect, now);
	                        	else
	                        		// hidden components unused for over an hour are dropped
                        			if(now - c.getLastTime() > 3600000L)
                        				unregister(c);
	                        }
	
	                        if(invalidRect.changed)
	                            Screen.canvas.repaint(invalidRect.left, invalidRect.top, invalidRect.right - invalidRect.left, invalidRect.bottom - invalidRect.top);
	                        invalidRect.reset();
	                    }
                    }
                } while(true);
            }
            catch(Throwable th)
            {
                // Any throwable from a component is printed, and the outer loop restarts, so one
                // failure does not stop ticking.
                th.printStackTrace();
            }
        } while(true);
    }

    private static TickScheduler instance;
    private final ItemVector queue;
    private boolean idle;

    static 
    {
        instance = new TickScheduler();
        instance.start();
    }
}
