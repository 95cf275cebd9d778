/*
 * Holds one set of display values (text, links, an image or GIF decoder, timing and flags); copyTo
 * writes all twelve fields into another instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteState
{
  String adId;
  String text;
  String url;
  String info;
  String imageUrl;
  Image image;
  GifDecoder decoder;
  int requestInterval;
  int type;
  int openType;
  boolean ready;
  boolean host;

  SpriteState()
  {
  }

  final void copyTo(SpriteState other)
  {
    other.adId = this.adId;
    other.text = this.text;
    other.url = this.url;
    other.info = this.info;
    other.imageUrl = this.imageUrl;
    // Both instances then refer to the same Image and GifDecoder.
    other.image = this.image;
    other.decoder = this.decoder;
    other.requestInterval = this.requestInterval;
    other.type = this.type;
    other.openType = this.openType;
    other.ready = this.ready;
    other.host = this.host;
  }
}
