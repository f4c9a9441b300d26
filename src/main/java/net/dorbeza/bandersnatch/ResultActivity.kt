/*
 * Shows the chosen image and both choice texts with the selected one highlighted, then shares a
 * screenshot of the whole screen. onCreate fills the views from the intent extras and from the
 * croppedImage.jpg file written by MainActivity. It then schedules launchShare one second later on
 * the handler. launchShare either shares at once or requests WRITE_EXTERNAL_STORAGE with code 111.
 * The answer passes through EasyPermissions, which reruns launchShare when the permission is
 * granted or calls onPermissionsDenied, which closes the screen.
 */
package net.dorbeza.bandersnatch

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import github.nisrulz.screenshott.ScreenShott
import kotlinx.android.synthetic.main.activity_result.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ResultActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    val uriCropped by lazy{ Uri.fromFile(baseContext.filesDir).buildUpon().appendPath("croppedImage.jpg").build() }

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        choosen_image.setImageURI(null)
        choosen_image.setImageURI(uriCropped)

        choose_one.setText(intent.getStringExtra("choice_one"))
        choose_two.setText(intent.getStringExtra("choice_two"))

        // Defaults to true, so with no extra the first choice is shown as selected.
        val selectedOne = intent.getBooleanExtra("selected_one", true)
        if(!selectedOne) {
            choose_two.setTextColor(resources.getColor(R.color.white))
            choose_one.setTextColor(resources.getColor(R.color.disabledChoice))
        }
        else {
            choose_two.setTextColor(resources.getColor(R.color.disabledChoice))
            choose_one.setTextColor(resources.getColor(R.color.white))
        }

        if(!selectedOne) {
            chose_one_underline.visibility = View.INVISIBLE
            chose_two_underline.visibility = View.VISIBLE
        }
        else {
            chose_two_underline.visibility = View.INVISIBLE
            chose_one_underline.visibility = View.VISIBLE
        }

        // Runs after 1000 ms instead of inside onCreate, where the root view has not yet been
        // measured or drawn for the screenshot.
        handler.postDelayed({
            launchShare()
        }, 1000)

    }

    fun shareImage() {
        val pic = ScreenShott.getInstance().takeScreenShotOfRootView(root)

        // The bitmap is written twice, once to the Pictures folder and once through MediaStore.
        // Only the MediaStore URI is attached to the share intent.
        ScreenShott.getInstance().saveScreenshotToPicturesFolder(baseContext, pic, "meme")

        val uri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, pic, "meme", null))

        val t = Intent(Intent.ACTION_SEND)
        t.type = "image/png"
        t.putExtra(Intent.EXTRA_STREAM, uri)

        startActivity(Intent.createChooser(t, "Share"))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarding the result here is what lets EasyPermissions rerun launchShare or call
        // onPermissionsDenied; without it a grant would never lead to a share.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @AfterPermissionGranted(111)
    private fun launchShare() {
        val perms = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (EasyPermissions.hasPermissions(this, perms)) {
            shareImage()
        } else {
            // Do not have permissions, request them now
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    111)
        }
    }

    // Sharing is left to launchShare, which EasyPermissions reruns through @AfterPermissionGranted(111).
    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
    }

    /**
     * A refused storage permission closes the screen without sharing.
     */
    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
        finish()
    }

    override fun onDestroy() {
        // Drops the pending delayed share so that launchShare does not run on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume, including when the share chooser or the permission dialog
        // returns.
        hideSystemUI()
    }

    fun hideSystemUI() {
        // Enables sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

}
