// Stand-in for Google's map view, which is not served: a ViewGroup that the layouts inflate. It
// keeps its overlays, zoom and centre, draws the overlays' markers on a plain background (no
// tiles), lays out children at their MapView.LayoutParams x/y, and turns a tap into onTap of the
// nearest marker.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	int zoomLevel = 1;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(200, 220, 200));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
		}
		return zoomControls;
	}

	public void displayZoomControls(boolean takeFocus) {
		getZoomControls().setVisibility(View.VISIBLE);
	}

	/** Where a point falls on this view: 256 * 2^zoom pixels round the world, centre in the middle. */
	Point toPixels(GeoPoint point) {
		// Linear in degrees with no Mercator stretch of latitude, which Google's map projection
		// applies.
		double pixelsPerDegree = 256.0 * Math.pow(2, zoomLevel) / 360.0;
		return new Point(
				(int) (getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree),
				(int) (getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Any tap goes to the nearest marker however far off, and drags do not pan. Google's map
		// hit-tests the marker's bounds and pans on a drag.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ItemizedOverlay<?> nearestOverlay = null;
			int nearestIndex = -1;
			double nearest = Double.MAX_VALUE;
			for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
				if (!(overlay instanceof ItemizedOverlay)) {
					continue;
				}
				ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
				for (int i = 0; i < itemized.items.size(); i++) {
					Point p = toPixels(itemized.items.get(i).getPoint());
					double d = Math.hypot(p.x - event.getX(), p.y - event.getY());
					if (d < nearest) {
						nearest = d;
						nearestOverlay = itemized;
						nearestIndex = i;
					}
				}
			}
			if (nearestOverlay != null) {
				nearestOverlay.onTap(nearestIndex);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				x = ((LayoutParams) child.getLayoutParams()).x;
				y = ((LayoutParams) child.getLayoutParams()).y;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = 51;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
