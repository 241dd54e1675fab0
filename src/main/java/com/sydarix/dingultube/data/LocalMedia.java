/*
 * Holds a media uri and display name, with a field-copying constructor.
 */
package com.sydarix.dingultube.data;

public class LocalMedia {
  public String uri;
  public String displayName;

  public LocalMedia() {}

  public LocalMedia(LocalMedia source) {
    uri = source.uri;
    displayName = source.displayName;
  }
}
