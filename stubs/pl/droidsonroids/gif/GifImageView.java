// Stand-in for android-gif-drawable's GifImageView, whose GIF decoder is native code built for
// Android's ABIs only: a plain ImageView, so the status images show as still pictures.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    /**
     * Unlike the library's constructor, this one makes no GifDrawable from the src attribute.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
