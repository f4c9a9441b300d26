/*
 * Robolectric tests that drive the real MainActivity and ResultActivity through their views:
 * typing into the two choice fields, toggling the check boxes, cropping a picture through the
 * cropper and opening the result screen. JUnit makes a new AppTest for each test, so every test
 * gets a freshly set-up MainActivity. The helpers act on it through findViewById, a search by view
 * text and the shadow's record of started activities. Pictures pass between steps as files: the
 * crop test expects main to save croppedImage.jpg in its files directory, and the result test
 * plants a picture there before opening the result screen.
 */
package net.dorbeza.bandersnatch;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.*;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * test touches them.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Checks both sides of a selection at once: the chosen text is white with its underline
     * visible, and the other uses disabledChoice with its underline INVISIBLE, which keeps its
     * space in the layout, rather than GONE.
     */
    private static void assertChosen(Activity a, int chosen, int chosenLine, int other, int otherLine) {
        assertEquals(a.getColor(R.color.white), text(a, chosen).getCurrentTextColor());
        assertEquals(a.getColor(R.color.disabledChoice), text(a, other).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(chosenLine).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(otherLine).getVisibility());
    }

    private void type(String one, String two) {
        text(main, R.id.edit_choice_one).setText(one);
        text(main, R.id.edit_choice_two).setText(two);
    }

    /**
     * Clicks the first view whose text contains the word, ignoring case, and returns the next
     * intent main started, or null if it started none; get(0) throws if no view shows the word.
     */
    private Intent click(String word) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The blank 400 by 90 PNG is wider than 16:9, so a centred 16:9 crop has to cut its width and
     * keep its full height.
     */
    private static void write(File picture) throws IOException {
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void typedTextIsMirroredIntoThePreview() {
        type("cake", "pie");
        assertEquals("cake", text(main, R.id.choose_one_2).getText().toString());
        assertEquals("pie", text(main, R.id.choose_two_2).getText().toString());
    }

    @Test
    public void exactlyOneBoxStaysCheckedWithItsUnderlineAndColours() {
        CheckBox one = main.findViewById(R.id.choiceOneCheckBox), two = main.findViewById(R.id.choiceTwoCheckBox);
        // Checking two after one must uncheck one, because the screen keeps exactly one box
        // checked; unchecking two must then turn one back on.
        one.setChecked(true);
        two.setChecked(true);
        assertFalse(one.isChecked());
        assertChosen(main, R.id.choose_two_2, R.id.chose_two_underline_2, R.id.choose_one_2, R.id.chose_one_underline_2);
        two.setChecked(false);
        assertTrue(one.isChecked());
        assertChosen(main, R.id.choose_one_2, R.id.chose_one_underline_2, R.id.choose_two_2, R.id.chose_two_underline_2);
    }

    /**
     * Walks the crop round trip by hand: clicks Picture, builds the cropper from the intent main
     * started, answers the cropper's own picker with the file, then gives the cropper's result
     * code and intent back to main as the reply to its original request.
     */
    private void crop(File picture) {
        Intent start = click("Picture");
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();
        assertEquals("Crop", cropper.getTitle());
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        // The reply carries only the file URI, which is all the cropper reads from it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(main).receiveResult(start, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void aCropIsKeptAt16To9AndShownAndAFailedOneSaysSo() throws IOException {
        File picture = new File(main.getCacheDir(), "picked.png");
        write(picture);
        crop(picture);
        // 160x90 is the largest 16:9 cut of the 400x90 picture: the full height of 90 gives a
        // width of 90 * 16 / 9 = 160.
        Bitmap kept = BitmapFactory.decodeFile(main.getFilesDir() + "/croppedImage.jpg");
        assertEquals("160x90", kept.getWidth() + "x" + kept.getHeight());
        assertNotNull(((ImageView) main.findViewById(R.id.choosen_image_2)).getDrawable());
        // The cropper cannot open a file that does not exist, so main gets the error result code
        // and must toast a message that starts with the text below.
        crop(new File(main.getCacheDir(), "missing.png"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: "));
    }

    @Test
    public void theBannerShowsTheAdPlaceholder() {
        assertEquals("Ad", text(main, R.id.adView).getText().toString());
    }

    @Test
    public void resultShowsBothChoicesTheSelectedOneAndTheCroppedPicture() throws IOException {
        // Puts a picture where a crop would have saved it, so the result screen has an image to
        // load without going through the cropper.
        write(new File(main.getFilesDir(), "croppedImage.jpg"));
        type("cake", "pie");
        ((CheckBox) main.findViewById(R.id.choiceTwoCheckBox)).setChecked(true);
        // The result screen is built from the very intent main started, so it gets the same extras
        // it would get in the app.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, click("Result")).setup().get();
        assertEquals("cake", text(result, R.id.choose_one).getText().toString());
        assertEquals("pie", text(result, R.id.choose_two).getText().toString());
        assertChosen(result, R.id.choose_two, R.id.chose_two_underline, R.id.choose_one, R.id.chose_one_underline);
        assertNotNull(((ImageView) result.findViewById(R.id.choosen_image)).getDrawable());
    }

    private static ResultActivity result() {
        // An empty intent carries no choices and no selection, so the result screen falls back to
        // its defaults.
        return Robolectric.buildActivity(ResultActivity.class, new Intent()).setup().get();
    }

    @Test
    public void aMissingSelectionCountsAsChoiceOne() {
        assertChosen(result(), R.id.choose_one, R.id.chose_one_underline, R.id.choose_two, R.id.chose_two_underline);
    }

    /**
     * Expects exactly one share: a chooser titled Share wrapping an ACTION_SEND of image/png with
     * a stream, meme.jpg in the public Pictures folder, and nothing else started afterwards.
     */
    private static void assertSharedOnce(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meme.jpg").exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static ResultActivity askedForStorage() {
        ResultActivity a = result();
        // Moves the main looper's clock on by one second so the screen's delayed work runs; the
        // request code 111 it asks with is the one the tests pass back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(111, shadowOf(a).getLastRequestedPermission().requestCode);
        // Clears what was started so far, so assertSharedOnce sees only what the grant starts.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    @Test
    public void oneSecondOnItAsksForStorageThenAGrantSharesAndADenialCloses() {
        String[] storage = {WRITE_EXTERNAL_STORAGE};
        ResultActivity denied = askedForStorage();
        // -1 and 0 are PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
        denied.onRequestPermissionsResult(111, storage, new int[] {-1});
        assertTrue(denied.isFinishing());
        ResultActivity granted = askedForStorage();
        // The grant is also recorded in the shadow application, so permission checks made through
        // Robolectric report it as granted.
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(111, storage, new int[] {0});
        assertSharedOnce(granted);
    }

    @Test
    public void theResumedResultScreenIsImmersive() {
        int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking keeps only these three flags, so the test passes whatever other flags are set,
        // as long as all three are on.
        assertEquals(hidden, result().getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }
}
