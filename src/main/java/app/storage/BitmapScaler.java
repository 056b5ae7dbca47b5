/*
 * A Picasso transformation that shrinks an image to fit within a maximum width and height, keeping
 * its aspect ratio and never enlarging it.
 */
package app.storage;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapScaler implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public BitmapScaler(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return source;
        }
        // The smaller ratio decides, so both sides fit: 2000x1000 into 800x800 gives min(0.4, 0.8)
        // = 0.4 and a 800x400 result. Math.max stops a very thin side from rounding to 0.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int targetWidth = Math.max(1, Math.round(width * ratio));
        int targetHeight = Math.max(1, Math.round(height * ratio));
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // When a new bitmap is returned, Picasso expects the transformation to recycle the source.
        // createScaledBitmap may hand back the source itself, and that must not be recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache, so scalers with different limits must give different
        // keys.
        return "BitmapScaler(" + maxWidth + "x" + maxHeight + ")";
    }
}
