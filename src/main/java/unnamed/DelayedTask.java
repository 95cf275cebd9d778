package unnamed;

final class DelayedTask
  implements Runnable
{
  DelayedTask(RoomScreen screen)
  {
  }

  public final void run()
  {
    try
    {
      // An interrupted wait is only logged. The room client still leaves the room.
      Thread.sleep(500L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    GameResources.roomClient.leaveRoom();
  }
}
