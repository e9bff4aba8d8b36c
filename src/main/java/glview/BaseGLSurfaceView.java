/*
 * A plain GLSurfaceView subclass that only passes both constructors through, so it can be built
 * from code or inflated from a layout.
 */
package glview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface the camera preview is drawn on. Subclasses set the renderer and the render mode.
 */
public class BaseGLSurfaceView extends GLSurfaceView {

    public BaseGLSurfaceView(Context context) {
        super(context);
    }

    public BaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
