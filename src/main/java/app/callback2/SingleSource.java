/*
 * Source that hands its outcome to the ResultCallback passed to subscribe.
 */
package app.callback2;

public interface SingleSource {
    void subscribe(ResultCallback callback);
}
