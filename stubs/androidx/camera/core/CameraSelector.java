// Stand-in for CameraX (androidx.camera), a device API: the registry serves only versions that need
// androidx.core 1.6 or later, whose resources the old aapt here cannot build. There is no camera
// behind it: binding succeeds, the preview stays black, a capture reports an error.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final int mLensFacing;

    CameraSelector(int lensFacing) {
        mLensFacing = lensFacing;
    }

    public static final class Builder {
        /**
         * This stub defaults to the back lens, whereas CameraX's builder sets no lens requirement
         * until requireLensFacing.
         */
        private int mLensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int lensFacing) {
            mLensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(mLensFacing);
        }
    }
}
