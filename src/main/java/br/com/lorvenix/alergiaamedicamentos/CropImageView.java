package br.com.lorvenix.alergiaamedicamentos;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A {@link androidx.appcompat.widget.AppCompatImageView} that crops the displayed {@link Drawable}
 * so that it fills the View bounds.
 */
public class CropImageView extends AppCompatImageView {

    /**
     * Offsets of 0.5 centre the crop window on the image on both axes.
     */
    private static final float DEFAULT_VERTICAL_OFFSET = 0.5f;
    private static final float DEFAULT_HORIZONTAL_OFFSET = 0.5f;

    private float mVerticalOffsetPercent = DEFAULT_VERTICAL_OFFSET;
    private float mHorizontalOffsetPercent = DEFAULT_HORIZONTAL_OFFSET;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The crop is drawn through the image matrix, and the view only applies that matrix when
        // the scale type is MATRIX.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The crop depends on the content size, so it is recomputed whenever the view is resized.
        applyCropOffset();
    }

    /**
     * Applies a percentage based horizontal and vertical offset to the crop boundaries if
     * applicable based on the set ImageView bounds. Use this method to display the crop focus on
     * different parts of the given {@link Drawable}. Scale type must be set to
     * {@link android.widget.ImageView.ScaleType MATRIX} (this will be done automatically by
     * this view).
     *
     * @param horizontalOffsetPercent percent between 0.0 - 1.0 that represents the horizontal
     *                                crop offset
     * @param verticalOffsetPercent   Percent between 0.0 - 1.0 that represents the vertical crop
     *                                offset
     */
    public void setCropOffset(float horizontalOffsetPercent, float verticalOffsetPercent) {
        if (horizontalOffsetPercent < 0 || verticalOffsetPercent < 0
                || horizontalOffsetPercent > 1 || verticalOffsetPercent > 1) {
            throw new IllegalArgumentException("Offset values must be a float between 0.0 and 1.0");
        }
        mHorizontalOffsetPercent = horizontalOffsetPercent;
        mVerticalOffsetPercent = verticalOffsetPercent;
        applyCropOffset();
    }

    private void applyCropOffset() {
        int imageWidth = 0;
        int imageHeight = 0;

        final Matrix matrix = getImageMatrix();

        float scaleFactor, cropWidth, cropHeight;

        // This is the content area inside the padding; the crop fills this rectangle, not the
        // whole view.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();

        if (getDrawable() != null) {
            imageWidth = getDrawable().getIntrinsicWidth();
            imageHeight = getDrawable().getIntrinsicHeight();
        }

        // Cross-multiplying compares aspect ratios without integer division. A wider image scales
        // to fit the height, and its sides are cropped. Example: a 400x200 image in a 100x100 area
        // gives 40000 > 20000, so scaleFactor = 100/200 = 0.5.
        if (imageWidth * height > width * imageHeight) {
            scaleFactor = height / (float) imageHeight;
        } else {
            scaleFactor = width / (float) imageWidth;
        }

        // The visible window's size in image pixels.
        cropWidth = width / scaleFactor;
        cropHeight = height / scaleFactor;

        // The offset places the visible window within the spare image: 0 aligns it left or top, 1
        // right or bottom. Continuing the example, the window is 200x200 and (400 - 200) * 0.5 =
        // 100, so columns 100 to 300 are shown.
        float targetX = (imageWidth - cropWidth) * mHorizontalOffsetPercent;
        float targetY = (imageHeight - cropHeight) * mVerticalOffsetPercent;

        RectF targetRect = new RectF(targetX, targetY, targetX + cropWidth, targetY + cropHeight);
        RectF viewRect = new RectF(0, 0, width, height);

        // FILL maps the window onto the content area. The two already share an aspect ratio, so
        // the image is not distorted.
        matrix.setRectToRect(targetRect, viewRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }
}
