// Stand-in for CameraX (androidx.camera), a device API: the registry serves only versions that need
// androidx.core 1.6 or later, whose resources the old aapt here cannot build. There is no camera
// behind it: binding succeeds, the preview stays black, a capture reports an error.
package androidx.camera.core;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private int mFlashMode = FLASH_MODE_OFF;

    ImageCapture() {
    }

    public int getFlashMode() {
        return mFlashMode;
    }

    public void setFlashMode(int flashMode) {
        mFlashMode = flashMode;
    }

    /** No camera delivers a picture: the callback hears so on the given executor. */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        // The output options are never read in this stub, whereas CameraX writes the picture to
        // their file and reports onImageSaved.
        executor.execute(() -> callback.onError(
                new ImageCaptureException(ERROR_CAMERA_CLOSED, "No camera available", null)));
    }

    public static final class Builder {
        /**
         * These builder setters ignore their argument in this stub, whereas CameraX's builder
         * keeps each one for the built use case.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class Metadata {
        private boolean mIsReversedHorizontal;

        public boolean isReversedHorizontal() {
            return mIsReversedHorizontal;
        }

        public void setReversedHorizontal(boolean isReversedHorizontal) {
            mIsReversedHorizontal = isReversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        private final File mFile;
        private final Metadata mMetadata;

        OutputFileOptions(File file, Metadata metadata) {
            mFile = file;
            mMetadata = metadata;
        }

        public static final class Builder {
            private final File mFile;
            private Metadata mMetadata = new Metadata();

            public Builder(File file) {
                mFile = file;
            }

            public Builder setMetadata(Metadata metadata) {
                mMetadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(mFile, mMetadata);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri mSavedUri;

        public OutputFileResults(Uri savedUri) {
            mSavedUri = savedUri;
        }

        public Uri getSavedUri() {
            return mSavedUri;
        }
    }
}
