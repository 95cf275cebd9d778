/*
 * Contract for the tick scheduler: visible items get update calls, and hidden ones age by
 * getLastTime.
 */
package unnamed;

public interface Tickable
{

    public abstract void update(FrameTime frame, long now);

    public abstract boolean isVisible();

    public abstract long getLastTime();
}
