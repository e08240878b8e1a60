// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a view without map tiles that draws the markers and the info window around the status centre and calls the map's listeners when they are tapped.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub; the Baidu MapView pauses and resumes its map rendering here, which this
     * view, drawing no tiles, does not have.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
        map.infoWindow = null;
        bitmaps.clear();
    }

    /** Plain projection: 256 * 2^zoom pixels for 360 degrees, centred on the status target. */
    private PointF toScreen(LatLng p) {
        // A linear degrees-to-pixels scale, where the Baidu SDK projects through Mercator, so
        // points far from the centre land elsewhere than on a real map; at zoom 12 one degree is
        // 256 * 4096 / 360, about 2913 pixels.
        double scale = 256 * Math.pow(2, map.status.zoom) / 360.0;
        double centerLat = map.status.target == null ? 0 : map.status.target.latitude;
        double centerLng = map.status.target == null ? 0 : map.status.target.longitude;
        return new PointF(getWidth() / 2f + (float) ((p.longitude - centerLng) * scale),
                getHeight() / 2f - (float) ((p.latitude - centerLat) * scale));
    }

    private Bitmap bitmap(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        if (!bitmaps.containsKey(descriptor.resId)) {
            bitmaps.put(descriptor.resId, BitmapFactory.decodeResource(getResources(), descriptor.resId));
        }
        return bitmaps.get(descriptor.resId);
    }

    /** Where an icon stands: centred above its point, its bottom yOffset pixels from it. */
    private RectF bounds(BitmapDescriptor descriptor, LatLng position, int yOffset) {
        Bitmap b = bitmap(descriptor);
        if (b == null || position == null) {
            return null;
        }
        PointF p = toScreen(position);
        float bottom = p.y + yOffset;
        return new RectF(p.x - b.getWidth() / 2f, bottom - b.getHeight(), p.x + b.getWidth() / 2f, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                RectF r = bounds(marker.icon, marker.position, 0);
                if (r != null) {
                    canvas.drawBitmap(bitmap(marker.icon), r.left, r.top, null);
                }
            }
        }
        InfoWindow window = map.infoWindow;
        if (window != null) {
            RectF r = bounds(window.bitmap, window.position, window.yOffset);
            if (r != null) {
                canvas.drawBitmap(bitmap(window.bitmap), r.left, r.top, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, and only as a tap; unlike the Baidu MapView, dragging and
        // pinching never pan or zoom the map.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        InfoWindow window = map.infoWindow;
        if (window != null) {
            RectF r = bounds(window.bitmap, window.position, window.yOffset);
            if (r != null && r.contains(x, y)) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                }
                return;
            }
        }
        // The marker drawn last lies on top, so it is tested first.
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                RectF r = bounds(marker.icon, marker.position, 0);
                if (r != null && r.contains(x, y)) {
                    if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
    }
}
