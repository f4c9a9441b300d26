// Stand-in for the ScreenShott library, written from this app's calls: draws a view's root into a
// bitmap and saves a bitmap to the shared Pictures folder.
package github.nisrulz.screenshott

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import java.io.File

object ScreenShott {
    fun getInstance() = this

    fun takeScreenShotOfRootView(view: View): Bitmap = view.rootView.let {
        Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888).apply { it.draw(Canvas(this)) }
    }

    fun saveScreenshotToPicturesFolder(context: Context, bitmap: Bitmap, name: String): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        return File(dir, "$name.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
    }
}
