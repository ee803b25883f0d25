/*
 * Wraps an ImageReader so that its shape can be read back.
 */
package app.camera.usecase

import android.media.ImageReader

class ImageReaderProxy(val imageReader: ImageReader)
