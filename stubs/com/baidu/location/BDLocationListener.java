// Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry):
// the callback through which LocationClient hands over each fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
