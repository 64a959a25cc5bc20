package sdk.message.core.internal.common;

/**
 * The SDK's image loader, made by Zalvitra.configure and getImageLoader (its loading is used by
 * the push display, which is not in the build yet).
 */
public class ImageLoader {
}
