// Stand-in for CropImageView of the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper),
// which is not served here: shows the bitmap and crops it at the centre to the fixed aspect ratio, without a
// movable crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum ScaleType {
        FIT_CENTER
    }

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * The centre of the image at the aspect ratio (the whole image when it is not fixed), resized to
     * fit inside reqWidth x reqHeight keeping its proportions; a size of 0 leaves it unresized.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixedAspectRatio) {
            if (width * aspectRatioY > height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        if (reqWidth > 0 && reqHeight > 0) {
            float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
            int scaledWidth = Math.max(1, Math.round(width * scale));
            int scaledHeight = Math.max(1, Math.round(height * scale));
            cropped = Bitmap.createScaledBitmap(cropped, scaledWidth, scaledHeight, true);
        }
        return cropped;
    }
}
