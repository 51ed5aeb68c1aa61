/*
 * Adapts the delegate's click callback to a CameraPosition.MapClickListener and passes each
 * clicked LatLng straight through to it.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

import maps.delegate.OnMapClickListenerStub;

final class MapClickAdapter extends OnMapClickListenerStub {
  final CameraPosition.MapClickListener listener;
  
  MapClickAdapter(CameraPosition cameraPosition, CameraPosition.MapClickListener listener) {
    this.listener = listener;
  }
  
  @Override
  public final void onMapClick(LatLng latLng) {
      listener.onMapClick(latLng);
  }
}
