/*
 * Robolectric shadow that lets ImageDecoder open an image from a file descriptor by wrapping the
 * descriptor in a stream and using the inherited stream decoder.
 */
package net.dorbeza.bandersnatch;

import android.graphics.ImageDecoder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/** Robolectric's legacy decoder lacks SDK 35's file form, which ImageView.setImageURI uses. */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        // Length and preferAnimation are not passed on; the stream reads from the descriptor's
        // current position.
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
    }
}
