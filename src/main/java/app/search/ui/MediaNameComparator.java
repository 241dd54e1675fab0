/*
 * Orders local media by display name with case-sensitive String.compareTo; names must be non-null.
 */
package app.search.ui;

import com.sydarix.dingultube.data.LocalMedia;

import java.util.Comparator;

public class MediaNameComparator implements Comparator<LocalMedia> {
	@Override
	public int compare(LocalMedia o1, LocalMedia o2)
	{
		return o1.displayName.compareTo(o2.displayName);
	}
}
