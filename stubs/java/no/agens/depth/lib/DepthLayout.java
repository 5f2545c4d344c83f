package no.agens.depth.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for Depth-LIB's DepthLayout (no.agens.depth.lib, not served by Maven Central): a plain
 * RelativeLayout without the 3D depth effect. The app only finds it by id.
 */
public class DepthLayout extends RelativeLayout {

    public DepthLayout(Context context) {
        super(context);
    }

    public DepthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DepthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
