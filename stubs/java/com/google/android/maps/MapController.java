// Stand-in for Google's map library: moves a MapView's centre and zoom.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}

	/**
	 * Jumps to the point at once; Google's controller animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
