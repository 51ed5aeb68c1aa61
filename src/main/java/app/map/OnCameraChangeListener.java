/*
 * Single-method callback that receives a CameraPosition and can be written as a lambda.
 */
package app.map;

public interface OnCameraChangeListener {
  void onCameraChange(CameraPosition cameraPosition);
}
