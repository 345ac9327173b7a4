/*
 * Single callback through which an implementer receives a current count as an int.
 */
package com.welravel.cloudwifi.hotspots;

public interface HotspotUpdateListener {

	public void updateCount(int currentCount);
}
