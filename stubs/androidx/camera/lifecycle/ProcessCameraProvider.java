// Stand-in for CameraX (androidx.camera), a device API: the registry serves only versions that need
// androidx.core 1.6 or later, whose resources the old aapt here cannot build. There is no camera
// behind it: binding succeeds, the preview stays black, a capture reports an error.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CameraInternal;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> mBound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * The owner and selector are ignored, so binding never fails for want of a camera; CameraX
     * binds to the device camera the selector picks and follows the owner's lifecycle.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        NoCamera camera = new NoCamera();
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                useCase.bindToCamera(camera);
                mBound.add(useCase);
            }
        }
        return camera;
    }

    public void unbindAll() {
        for (UseCase useCase : mBound) {
            useCase.bindToCamera(null);
        }
        mBound.clear();
    }

    /** Bound in place of a device camera: opening, closing and the torch do nothing. */
    private static final class NoCamera implements CameraInternal {
        private final CameraControl mControl = torch -> Futures.immediateFuture(null);

        @Override
        public CameraControl getCameraControl() {
            return mControl;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }
    }
}
