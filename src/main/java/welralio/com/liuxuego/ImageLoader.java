package welralio.com.liuxuego;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Makes the shared Universal Image Loader ready for a screen that shows pictures. If nothing has
 * initialised it yet, it is initialised with the default configuration; an existing configuration
 * is left in force.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }
}
