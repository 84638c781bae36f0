// Stand-in for CameraX (androidx.camera), a device API: the registry serves only versions that need
// androidx.core 1.6 or later, whose resources the old aapt here cannot build. There is no camera
// behind it: binding succeeds, the preview stays black, a capture reports an error.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    /**
     * Only torch control is declared here; CameraX's CameraControl also offers zoom and
     * focus-metering calls.
     */
    ListenableFuture<Void> enableTorch(boolean torch);
}
