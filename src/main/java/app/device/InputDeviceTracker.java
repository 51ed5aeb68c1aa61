package app.device;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;

/**
 * Tells a listener when an input device, such as a gamepad, is attached, changed or detached,
 * through the system's InputManager.
 */
public class InputDeviceTracker {
    private final InputManager inputManager;

    /** Called with the device id of each input device attached, changed or removed. */
    public interface InputDeviceListener extends InputManager.InputDeviceListener {
    }

    /** Makes the tracker for a context. */
    public static class InputDeviceTrackerFactory {
        public static InputDeviceTracker create(Context context) {
            return new InputDeviceTracker((InputManager) context.getSystemService(Context.INPUT_SERVICE));
        }
    }

    private InputDeviceTracker(InputManager inputManager) {
        this.inputManager = inputManager;
    }

    /** Calls listener on handler's thread, or on the calling thread's looper when handler is null. */
    public void register(InputDeviceListener listener, Handler handler) {
        inputManager.registerInputDeviceListener(listener, handler);
    }

    /** Stops the calls; a listener not registered is ignored. */
    public void unregister(InputDeviceListener listener) {
        inputManager.unregisterInputDeviceListener(listener);
    }
}
