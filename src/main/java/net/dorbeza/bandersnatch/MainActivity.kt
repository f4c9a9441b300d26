/*
 * Collects two choices and an image, mirrors them live into a preview and hands them to
 * ResultActivity. The TextWatcher callbacks copy each edit field into its preview label. The two
 * checkboxes work as a pair, so that exactly one of them is checked. The cropped image is copied
 * to croppedImage.jpg under filesDir, a path ResultActivity builds again on its own. The result
 * screen therefore shows whatever that file holds when it opens.
 */
package net.dorbeza.bandersnatch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

class MainActivity : AppCompatActivity(), TextWatcher {

    /**
     * Both labels are refreshed on any change, since this one watcher is registered on both fields
     * and does not look at s.
     */
    override fun afterTextChanged(s: Editable) {
        choose_one_2.text = edit_choice_one.text.toString()
        choose_two_2.text = edit_choice_two.text.toString()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    lateinit var mAdView: AdView
    /**
     * Lazy because baseContext is not yet attached while the activity is being constructed.
     */
    val uriCropped by lazy{ Uri.fromFile(baseContext.filesDir).buildUpon().appendPath("croppedImage.jpg").build() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, getString(R.string.admobid))



        edit_choice_one.addTextChangedListener(this)
        edit_choice_two.addTextChangedListener(this)

        // Setting the other box fires its listener before this one sets the underlines. Checking
        // one unchecks two, and then underline one shows. Unchecking one makes two checked, and
        // two's listener shows its own underline. Either way exactly one box ends up checked.
        choiceOneCheckBox.setOnCheckedChangeListener { checkbox, b ->
            choiceTwoCheckBox.isChecked = !b

            if(b) {
                chose_one_underline_2.visibility = View.VISIBLE
                chose_two_underline_2.visibility = View.INVISIBLE
            }

            // Colours follow the underline state rather than b. This keeps them right when b is
            // false and the other listener has already set the underlines.
            if(chose_two_underline_2.visibility == View.VISIBLE) {
                choose_two_2.setTextColor(resources.getColor(R.color.white))
                choose_one_2.setTextColor(resources.getColor(R.color.disabledChoice))
            }
            else {
                choose_two_2.setTextColor(resources.getColor(R.color.disabledChoice))
                choose_one_2.setTextColor(resources.getColor(R.color.white))
            }

        }

        choiceTwoCheckBox.setOnCheckedChangeListener { checkBox, b ->
            choiceOneCheckBox.isChecked = !b

            if(b) {
                chose_one_underline_2.visibility = View.INVISIBLE
                chose_two_underline_2.visibility = View.VISIBLE
            }

            if(chose_two_underline_2.visibility == View.VISIBLE) {
                choose_two_2.setTextColor(resources.getColor(R.color.white))
                choose_one_2.setTextColor(resources.getColor(R.color.disabledChoice))
            } else {
                choose_two_2.setTextColor(resources.getColor(R.color.disabledChoice))
                choose_one_2.setTextColor(resources.getColor(R.color.white))
            }
        }

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().addTestDevice("ca-app-pub-3940256099942544/6300978111").build()

        mAdView.loadAd(adRequest)
    }

    fun goToResult(v: View){
        val i = Intent(this, ResultActivity::class.java)
        i.putExtra("choice_one", edit_choice_one.text.toString())
        i.putExtra("choice_two", edit_choice_two.text.toString())
        // Only the first box is sent, and ResultActivity treats false as the second choice being
        // selected.
        i.putExtra("selected_one", choiceOneCheckBox.isChecked)
        startActivity(i)
    }

    fun onSelectImageClick(view: View) {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Crop")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setAspectRatio(16, 9)
                .start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // Replaces any earlier crop at the shared path.
                val f = File(uriCropped.path)
                if(f.exists())
                    f.delete()

                val fi = File(result.uri.path)
                fi.inputStream().use { i -> File(uriCropped.path).outputStream().use { i.copyTo(it) } }

                // Clearing first makes the ImageView reload, since setting the same URI again
                // would be skipped and the old crop would stay.
                choosen_image_2.setImageURI(null)
                choosen_image_2.setImageURI(uriCropped)

                // The library's own output file is deleted once it has been copied, so only the
                // shared copy remains.
                fi.delete()

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText( this, "Cropping failed: ${result.error}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
