// Stand-in for CameraX (not served here; a camera is a device): enough of the API for the camera
// screen to run. The preview shows nothing; a capture writes a plain white page as a real JPEG.
package androidx.camera.core;

import java.util.concurrent.Executor;

/** Gets no frames: the stand-in camera sends none. */
public class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
    }

    public static class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
