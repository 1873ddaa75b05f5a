package com.daldevex.sctps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 * This class contains functionalities directly connected with images ( Graphic or Bitmap)
 *
 */
public class GraphicUtils {
    /**
     * By default coordinate values of any bitmap image is set to default to 0
     */
    public static final int DEFAULT_COORDINATE_VALUE = 0;

    /**
     * These offsets are shared by every caller of resizeBitmap and keep their value between calls
     * until setXYcoordinates is called again.
     */
    static int sXcoordinate = DEFAULT_COORDINATE_VALUE;
    static int sYcoordinate = DEFAULT_COORDINATE_VALUE;

    /**
     * Sets x and y coordinate value of image to be resized.
     *
     * @param xCoordinate
     *            x coordinate of the image to be resized
     * @param yCoordinate
     *            y coordinate of the image
     */
    public static void setXYcoordinates(int xCoordinate, int yCoordinate) {
        // No range check here; negative values are only corrected later, inside resizeBitmap.
        sXcoordinate = xCoordinate;
        sYcoordinate = yCoordinate;
    }

    /**
     * Resizes a bitmap to the height and width given as input for the original bitmap passed as
     * argument
     *
     * @param originalBitmap
     *            contains the original bitmap to be resized
     * @param newHeight
     *            new Height to which original bitmap needs to be resized
     * @param newWidth
     *            new Width to which original bitmap needs to be resized
     * @return modified bitmap which has new Height and width
     */
    public static Bitmap resizeBitmap(Bitmap originalBitmap, int newHeight, int newWidth) {
        // Stays null on a null input or on any exception, so callers must check the result for
        // null.
        Bitmap modifiedBitmap = null;
        try {
            if (null == originalBitmap) {
                JdsuLog.i(LogUtils.SCTPS_GRAPHICS_LOG_TAG, "Operation Failed!, Bitmap -> NULL");
            } else {

                // Get Old Actual Size and provide new dimension.
                int originalBitmapWidth = originalBitmap.getWidth();
                int originalBitmapHeight = originalBitmap.getHeight();
                // Float division keeps fractional factors, e.g. 200 to 100 pixels gives 0.5. A
                // zero-sized source would give an infinite or NaN factor.
                float scaleWidth = ((float) newWidth) / originalBitmapWidth;
                float scaleHeight = ((float) newHeight) / originalBitmapHeight;

                // Generate new matrix for new bitmap.
                Matrix matrix = new Matrix();
                // The scale is applied to the source region when the new bitmap is built, so a
                // 200x100 source with targets 50 and 400 comes out 400 wide and 50 high.
                matrix.postScale(scaleWidth, scaleHeight);// length and breadth
                // Negative offsets are clamped to 0 and the shared field is overwritten, so later
                // calls also see 0.
                if (DEFAULT_COORDINATE_VALUE > sXcoordinate) {
                    JdsuLog.i(LogUtils.SCTPS_GRAPHICS_LOG_TAG, "Invalid coordinate, resetting to 0");
                    sXcoordinate = DEFAULT_COORDINATE_VALUE;
                }
                if (DEFAULT_COORDINATE_VALUE > sYcoordinate) {
                    JdsuLog.i(LogUtils.SCTPS_GRAPHICS_LOG_TAG, "Invalid coordinate, resetting to 0");
                    sYcoordinate = DEFAULT_COORDINATE_VALUE;
                }

                // The region spans from the offsets to the right and bottom edges of the source.
                modifiedBitmap = Bitmap.createBitmap(originalBitmap, sXcoordinate, sYcoordinate,
                        originalBitmapWidth - sXcoordinate, originalBitmapHeight - sYcoordinate, matrix,
                        false);// boolean filter

                // release matrix
                if (null != matrix) {
                    // reset only clears the local matrix, which is not used after this point.
                    matrix.reset();
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed and shows up only as a null return.
            JdsuLog.dumpException(e);
        }
        return modifiedBitmap;
    }

    /**
     * Converts px value of any unit to the dp value
     *
     * @param px
     *            represents the value in 'px' units
     * @param context
     *            variable which refers to current state of the application during which the
     *            function is called
     * @return value converts show the value of original parameter to value in dp
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so at 320 dpi, 100 px gives 50 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
