// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap.
// A stand-in, not the real library: the map renderer is not on the machines that build and test
// this app. It has only what lorbera.driveme.Home calls and implements.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A map that draws nothing but keeps its camera: moveCamera and animateCamera change the camera
 * at once (an animation's duration is not waited for) and then tell the camera-change listener,
 * which is how Home's pickup follows the map.
 */
public final class GoogleMap {

    /** Told about marker clicks. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the my-location button is clicked. The stand-in has no such button. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Told each time the camera has moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Told when a camera animation ends. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener onCameraChangeListener;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    /** Moves at once, then calls the callback's onFinish, if there is a callback. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        apply(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The stand-in has no location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The stand-in has no my-location button, so the listener is never called. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void apply(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }
}
