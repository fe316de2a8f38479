/*
 * Stand-in for the Baidu location SDK (not served by any registry): the listener a location result is handed to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
