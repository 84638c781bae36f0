// Stand-in for CameraX (androidx.camera), a device API: the registry serves only versions that need
// androidx.core 1.6 or later, whose resources the old aapt here cannot build. There is no camera
// behind it: binding succeeds, the preview stays black, a capture reports an error.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    /**
     * Gets no surface request here; CameraX's provider supplies the surface frames are drawn on.
     */
    private final Preview.SurfaceProvider mSurfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return mSurfaceProvider;
    }
}
