// Stand-in for Google's map library (com.google.android.maps), which is not served: an Activity
// that hosts a MapView. No map service is reached.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
