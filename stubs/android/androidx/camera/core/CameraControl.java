// Stand-in for CameraX (not served here; a camera is a device): enough of the API for the camera
// screen to run. The preview shows nothing; a capture writes a plain white page as a real JPEG.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {
    /** Focuses at once on any point inside the surface. */
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        boolean inside = action.point.x >= 0 && action.point.x <= 1 && action.point.y >= 0 && action.point.y <= 1;
        return new DoneFuture<>(new FocusMeteringResult(inside));
    }
}
