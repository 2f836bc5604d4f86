/*
 * Works out decoder sample sizes and scale factors for fitting a source image into a target,
 * reading ImageSize's b() as width and a() as height. The largest bitmap side is fixed once in the
 * static block, and every sample size is then raised until the sampled source fits within it.
 */
package imaging;

import android.opengl.GLES10;

import app.imagetarget.ImageTarget;
import image.loader.ImageSize;
import image.loader.ScaleMode;

public abstract class SampleSizeUtils {
    private static ImageSize maxBitmapSize;

    static {
        // Reads GL_MAX_TEXTURE_SIZE through GLES10; Math.max keeps at least 2048, so a query that
        // leaves 0 in the array still gives a 2048 by 2048 limit.
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int maxWidth = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxWidth, maxWidth);
    }

    public static int calculateSampleSize(ImageSize srcSize, ImageSize targetSize, ScaleMode scaleMode, boolean powerOfTwoSampling) {
        int width = srcSize.b();
        int height = srcSize.a();
        int targetWidth = targetSize.b();
        int targetHeight = targetSize.a();

        int scale = 1;
        // For 4000x3000 into 1000x1000 with power-of-two sampling, FIT_INSIDE doubles while either
        // half side exceeds the target and stops at 2; CROP doubles while both do and also stops
        // at 2. Without power-of-two, FIT_INSIDE takes max(4,3)=4 and CROP takes min(4,3)=3.
        switch (scaleMode) {
            case FIT_INSIDE:
                if (powerOfTwoSampling) {
                    final int halfWidth = width / 2;
                    final int halfHeight = height / 2;
                    while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    // Integer division needs positive target sides, and it truncates: 1500 into
                    // 1000 gives 1.
                    scale = Math.max(width / targetWidth, height / targetHeight);
                }
                break;
            case CROP:
                if (powerOfTwoSampling) {
                    final int halfWidth = width / 2;
                    final int halfHeight = height / 2;
                    while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(width / targetWidth, height / targetHeight);
                }
                break;
        }

        // A source smaller than the target gives 0 here (500/1000), which is raised to 1;
        // adjustSampleSize needs at least 1 to make progress.
        if (scale < 1) {
            scale = 1;
        }
        scale = adjustSampleSize(width, height, scale, powerOfTwoSampling);
        return scale;
    }

    public static float calculateScaleFactor(ImageSize srcSize, ImageSize targetSize, ScaleMode scaleMode, boolean powerOfTwoSampling) {
        int width = srcSize.b();
        int height = srcSize.a();
        int targetWidth = targetSize.b();
        int targetHeight = targetSize.a();

        final float widthScale = (float) width / targetWidth;
        final float heightScale = (float) height / targetHeight;
        // The side whose ratio binds gets the target size, and the other keeps the aspect ratio:
        // 4000x3000 into 1000x1000 under FIT_INSIDE gives widthScale 4 and heightScale 3, so
        // 1000x750 and a factor of 0.25.
        final int scaledWidth = (scaleMode == ScaleMode.FIT_INSIDE && widthScale >= heightScale
                || scaleMode == ScaleMode.CROP && widthScale < heightScale) ? targetWidth : (int) (width / heightScale);
        final int scaledHeight;
        if (scaleMode == ScaleMode.FIT_INSIDE && widthScale >= heightScale
                || scaleMode == ScaleMode.CROP && widthScale < heightScale) {
            scaledHeight = (int) (height / widthScale);
        } else {
            scaledHeight = targetHeight;
        }

        // Without power-of-two, the factor is returned only when both sides shrink, so nothing is
        // enlarged; with power-of-two, any change to both sides, an enlargement included, returns
        // it.
        if ((!powerOfTwoSampling && (scaledWidth < width && scaledHeight < height)) ||
                (powerOfTwoSampling && (scaledWidth != width && scaledHeight != height))) {
            return (float) scaledWidth / (float) width;
        }
        return 1F;
    }

    /**
     * Each side is divided by the bitmap limit and rounded up: 5000 wide against 2048 gives
     * ceil(2.44)=3.
     */
    public static int getMinimumSampleSize(ImageSize srcSize) {
        final int width = srcSize.b();
        final int height = srcSize.a();
        final int widthScale = (int) Math.ceil(width / (float) maxBitmapSize.b());
        final int heightScale = (int) Math.ceil(height / (float) maxBitmapSize.a());
        return Math.max(widthScale, heightScale);
    }

    /**
     * Increases the sample size until the sampled source fits within the maximum bitmap size.
     *
     * @param srcWidth            source width
     * @param srcHeight           source height
     * @param sampleSize          default sample size
     * @param powerOfTwoSampling  whether a power of 2 sampling should be used
     * @return sample size
     */
    private static int adjustSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean powerOfTwoSampling) {
        final int maxWidth = maxBitmapSize.b();
        final int maxHeight = maxBitmapSize.a();
        // Power-of-two sampling doubles the sample size, and otherwise it steps by one, until both
        // sampled sides fit the limit.
        while ((srcWidth / sampleSize) > maxWidth || (srcHeight / sampleSize) > maxHeight) {
            if (powerOfTwoSampling) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * A target side of zero or less falls back to the matching side of p.
     */
    public static ImageSize getTargetDimensions(ImageTarget target, ImageSize p) {
        int cropHeight = target.getHeight();
        cropHeight = cropHeight <= 0 ? p.a() : cropHeight;
        int cropWidth = target.getWidth();
        cropWidth = cropWidth <= 0 ? p.b() : cropWidth;
        return new ImageSize(cropWidth, cropHeight);
    }

}
