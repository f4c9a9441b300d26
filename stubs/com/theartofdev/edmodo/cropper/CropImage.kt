// Stand-in for the image cropper library, written from this app's calls: CropImageActivity lets the
// system pick a picture and returns its largest centred cut of the asked aspect ratio as a JPEG.
// With no frame to drag, guidelines and shape go unused.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

class CropImageView {
    enum class Guidelines { ON }
    enum class CropShape { RECTANGLE }
}

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    fun activity() = ActivityBuilder()

    /**
     * A null intent still gives a result here, with an empty URI and no error, whereas the library
     * returns null.
     */
    fun getActivityResult(data: Intent?) = ActivityResult(data)

    class ActivityResult(data: Intent?) {
        val uri: Uri = data?.data ?: Uri.EMPTY
        val error = data?.getSerializableExtra("error") as Exception?
    }

    class ActivityBuilder {
        private val options = Intent()

        fun setGuidelines(guidelines: CropImageView.Guidelines) = this
        fun setCropShape(shape: CropImageView.CropShape) = this
        fun setActivityTitle(title: String) = apply { options.putExtra("title", title) }
        fun setAspectRatio(x: Int, y: Int) = apply { options.putExtra("ratio", intArrayOf(x, y)) }

        fun start(activity: Activity) = activity.startActivityForResult(
                options.setClass(activity, CropImageActivity::class.java), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    }
}

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picked = data?.data
        if (resultCode != RESULT_OK || picked == null) setResult(RESULT_CANCELED)
        else try {
            val bmp = contentResolver.openInputStream(picked).use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("Cannot decode $picked")
            val (x, y) = intent.getIntArrayExtra("ratio")!!
            // This centred cut replaces the user's frame: for a 400x90 picture at 16:9, w =
            // min(400, 90 * 16 / 9 = 160) = 160, h = 90, and the cut starts at x = 120, y = 0.
            val w = minOf(bmp.width, bmp.height * x / y)
            val h = w * y / x
            val out = File(cacheDir, "cropped.jpg")
            out.outputStream().use {
                Bitmap.createBitmap(bmp, (bmp.width - w) / 2, (bmp.height - h) / 2, w, h)
                        .compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(out)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra("error", e))
        }
        finish()
    }
}
