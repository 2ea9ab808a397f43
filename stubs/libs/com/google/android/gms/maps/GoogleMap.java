/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps). The real map needs the Google Play services app,
 * which this host lacks. This one keeps the camera position, the markers and the polygons, and draws them
 * on a plain canvas in the Web Mercator projection (no map tiles). moveCamera and a drag on the map move
 * the camera and fire the camera listeners; a tap on a marker calls the marker click listener, and when
 * that does not consume it, shows the marker's title and centres the camera on it.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private Marker shownTitle;
    private View view;

    GoogleMap(Context context) {
        this.context = context;
    }

    View createView(Context viewContext) {
        view = new MapView(viewContext);
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.applyTo(camera));
        cameraStopped();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Returns nothing, unlike the real addPolygon, which returns a Polygon that can later be
     * changed or removed.
     */
    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
        redraw();
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        shownTitle = null;
        redraw();
    }

    /**
     * The dot comes from the GPS provider's last known fix, read only when the canvas redraws; the
     * real layer follows live location and adds a my-location button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        redraw();
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void moveTo(CameraPosition position) {
        camera = position;
        redraw();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    private void cameraStopped() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * When the click listener does not consume the tap, the title is drawn as plain text above the
     * icon; the real map shows an info window instead.
     */
    private void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        shownTitle = marker.getTitle() != null ? marker : null;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    // Web Mercator: the world is a square of 256 dp at zoom 0, doubling with each zoom level.
    private double worldSize() {
        return 256 * context.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private static double[] toWorld(LatLng point, double size) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return new double[] {
                (point.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
    }

    private static LatLng fromWorld(double x, double y, double size) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    /** The map's canvas: draws polygons, markers, the tapped marker's title and the my-location dot. */
    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapView(Context viewContext) {
            super(viewContext);
            touchSlop = ViewConfiguration.get(viewContext).getScaledTouchSlop();
        }

        private float[] toScreen(LatLng point) {
            double size = worldSize();
            double[] p = toWorld(point, size);
            double[] c = toWorld(camera.target, size);
            return new float[] { (float) (getWidth() / 2.0 + p[0] - c[0]), (float) (getHeight() / 2.0 + p[1] - c[1]) };
        }

        /** The icon placed with its bottom centre on the marker's point. */
        private Drawable placedIcon(Marker marker) {
            Drawable icon = marker.loadIcon(getContext());
            float[] s = toScreen(marker.getPosition());
            int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
            icon.setBounds(Math.round(s[0] - w / 2f), Math.round(s[1] - h), Math.round(s[0] + w / 2f), Math.round(s[1]));
            return icon;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFE8E4DA);
            for (PolygonOptions polygon : polygons) {
                Path path = new Path();
                for (LatLng point : polygon.getPoints()) {
                    float[] s = toScreen(point);
                    if (path.isEmpty()) {
                        path.moveTo(s[0], s[1]);
                    } else {
                        path.lineTo(s[0], s[1]);
                    }
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polygon.getStrokeWidth());
                paint.setColor(polygon.getStrokeColor());
                canvas.drawPath(path, paint);
            }
            for (Marker marker : markers) {
                placedIcon(marker).draw(canvas);
            }
            if (shownTitle != null && markers.contains(shownTitle)) {
                Drawable icon = placedIcon(shownTitle);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(14 * density);
                paint.setTextAlign(Paint.Align.CENTER);
                float x = icon.getBounds().exactCenterX(), y = icon.getBounds().top - 6 * density;
                float half = paint.measureText(shownTitle.getTitle()) / 2 + 6 * density;
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(x - half, y - 20 * density, x + half, y + 4 * density, paint);
                paint.setColor(0xFF212121);
                canvas.drawText(shownTitle.getTitle(), x, y - 2 * density, paint);
            }
            if (myLocationEnabled) {
                Location here = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (here != null) {
                    float[] s = toScreen(new LatLng(here.getLatitude(), here.getLongitude()));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(s[0], s[1], 9 * density, paint);
                    paint.setColor(0xFF1A73E8);
                    canvas.drawCircle(s[0], s[1], 7 * density, paint);
                }
            }
        }

        /**
         * Only a one-finger drag pans and a tap picks a marker or hides its title; the real map's
         * pinch, double-tap and fling gestures are absent, so zoom changes only through
         * moveCamera.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (dragging || Math.hypot(lastX - downX, lastY - downY) > touchSlop) {
                        dragging = true;
                        double size = worldSize();
                        double[] c = toWorld(camera.target, size);
                        moveTo(new CameraPosition(fromWorld(c[0] - dx, c[1] - dy, size), camera.zoom));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        cameraStopped();
                        return true;
                    }
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        if (placedIcon(markers.get(i)).getBounds().contains(Math.round(event.getX()), Math.round(event.getY()))) {
                            markerTapped(markers.get(i));
                            return true;
                        }
                    }
                    shownTitle = null;
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
