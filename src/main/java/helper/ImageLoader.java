/*
 * Declares the callback that receives a decoded bitmap and a tag.
 */
package helper;

import android.graphics.Bitmap;

public class ImageLoader {

    public interface Callback {
        void onLoaded(Bitmap bitmap, Object tag);
    }
}
