/*
 * Runnable that holds an image processor, a bitmap, display info and a handler. When run, it logs
 * the image key from the display info and reads the post-processor from that info's display
 * options.
 */
package app.postprocess;

import android.graphics.Bitmap;
import android.os.Handler;

import logging.Logger;

final class PostProcessTask implements Runnable {

    private final ImageProcessor processor;
    private final Bitmap bitmap;
    private final DisplayInfo displayInfo;
    private final Handler handler;

    public PostProcessTask(ImageProcessor processor, Bitmap bitmap, DisplayInfo displayInfo, Handler handler) {
        this.processor = processor;
        this.bitmap = bitmap;
        this.displayInfo = displayInfo;
        this.handler = handler;
    }

    @Override
    public void run() {
        Logger.debug("PostProcess image before displaying [%s]", displayInfo.imageKey);
        displayInfo.options.getPostProcessor();
        throw null;
    }
}
