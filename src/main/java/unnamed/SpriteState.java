package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteState
{
  String name;
  String address;
  String status;
  String info;
  String extra;
  Image image;
  GifDecoder decoder;
  int frameNo;
  int width;
  int height;
  boolean ready;
  boolean host;

  SpriteState()
  {
  }

  final void copyTo(SpriteState other)
  {
    other.name = this.name;
    other.address = this.address;
    other.status = this.status;
    other.info = this.info;
    other.extra = this.extra;
    other.image = this.image;
    other.decoder = this.decoder;
    other.frameNo = this.frameNo;
    other.width = this.width;
    other.height = this.height;
    other.ready = this.ready;
    other.host = this.host;
  }
}
