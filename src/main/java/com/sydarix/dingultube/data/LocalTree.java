/*
 * Holds a tree uri and display name, with a field-copying constructor.
 */
package com.sydarix.dingultube.data;

public class LocalTree {
  public String uri;
  public String displayName;

  public LocalTree() {}

  public LocalTree(LocalTree source) {
    uri = source.uri;
    displayName = source.displayName;
  }
}
