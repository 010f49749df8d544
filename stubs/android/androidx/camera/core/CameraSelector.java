// Stand-in for CameraX (not served here; a camera is a device): enough of the API for the camera
// screen to run. The preview shows nothing; a capture writes a plain white page as a real JPEG.
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static class Builder {
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
