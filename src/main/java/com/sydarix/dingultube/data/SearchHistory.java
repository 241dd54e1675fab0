/*
 * Record of one search text: last time, count and deleted flag.
 */
package com.sydarix.dingultube.data;

public class SearchHistory {
  public String searchText;
  public long lastSearchTimeMs;
  public int searchCount;
  public boolean deleted;
}
