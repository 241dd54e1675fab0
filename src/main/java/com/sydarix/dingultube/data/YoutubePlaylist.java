/*
 * Immutable description of a playlist entry: image, title, category, site address and flags, all
 * fixed at construction.
 */
package com.sydarix.dingultube.data;

import android.net.Uri;
import android.text.TextUtils;

public class YoutubePlaylist {
  public final Uri imageUri;
  public final String imageScaleType;
  public final String title;
  public final Uri siteUrl;
  public final String searchString;
  public final String category;
  public final boolean useYoutube;
  public final boolean ccOff;

  public YoutubePlaylist(Uri imageUri, String imageScaleType, String title,
                         String category, String searchString, Uri siteUrl, boolean useYoutube, boolean ccOff) {
    this.imageUri = imageUri;
    this.imageScaleType = imageScaleType;
    this.title = title;
    // A null or empty search string falls back to the title, so a playlist titled "News" with no
    // search string searches for "News".
    if (TextUtils.isEmpty(searchString)) {
      this.searchString = title;
    } else {
      this.searchString = searchString;
    }
    this.siteUrl = siteUrl;
    this.category = category;
    this.useYoutube = useYoutube;
    this.ccOff = ccOff;
  }

}
