// Stand-in for CameraX (androidx.camera), a device API: the registry serves only versions that need
// androidx.core 1.6 or later, whose resources the old aapt here cannot build. There is no camera
// behind it: binding succeeds, the preview stays black, a capture reports an error.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Receives the surface the preview is drawn on; without a camera none is ever requested. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider mSurfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        /**
         * Ignored, as is the rotation below; CameraX's builder keeps both for the built preview.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
