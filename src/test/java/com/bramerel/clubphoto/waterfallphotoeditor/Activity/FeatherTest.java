/*
 * Robolectric tests, with native graphics, for FeatherActivity, which receives the cut-out made in
 * the eraser. openFromEraserDone writes a green 320x200 picture, lassos a block in EraserActivity
 * with the default outside cut so everything around the block is cleared, presses Done, and builds
 * FeatherActivity from the intent the eraser started, waiting until its main image has a bitmap.
 * The tests then check edge smoothing through seekbar_smooth, the shrink and blur helpers, the
 * background cycle, returning to the eraser, and saving through MainEditActivity into the album.
 * EditorState.sharedBitmap is the static hand-off the tests compare, often by identity.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bramerel.clubphoto.TestSupport;
import com.bramerel.clubphoto.playApps.FileHelper;
import com.bramerel.clubphoto.playApps.StartAppActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;
import com.eraser.core.image.view.EraseView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherTest {

    static final int GREEN = Color.rgb(30, 160, 60);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openFromEraserDone; later used to delete the picture and to check the intent back to
     * the eraser.
     */
    Uri uri;

    /** Cuts a 160x120 block out of a green 320x200 picture in the eraser, then presses Done. */
    private FeatherActivity openFromEraserDone() throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GREEN);
        uri = Uri.fromFile(TestSupport.save(picture, new File(folder.getRoot(), "picked.png")));
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(uri)).setup().get();
        RelativeLayout container = eraser.findViewById(R.id.relative_main);
        TestSupport.waitFor(() -> container.getChildCount() == 2);
        eraser.findViewById(R.id.lasso_btn).performClick();
        // Outside cut, the default; the brush sits 75 px above the finger.
        TestSupport.stroke(container.getChildAt(1), 80, 115, 240, 115, 240, 235, 80, 235);
        shadowOf(eraser).clickMenuItem(R.id.menu_done);
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, shadowOf(eraser).getNextStartedActivity()).setup().get();
        // The main image may get its drawable after setup, so the test waits for it.
        TestSupport.waitFor(() -> shown(feather, R.id.main_img) != null);
        return feather;
    }

    private static Bitmap shown(FeatherActivity activity, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        // Null while the ImageView has no drawable, which lets waitFor poll on it.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static void smooth(FeatherActivity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar_smooth);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // a lifted finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void smoothingFeathersTheEdgesOnlyAboveZero() throws Exception {
        FeatherActivity activity = openFromEraserDone();
        // Before any smoothing the main image shows the very bitmap the eraser handed over.
        assertSame(EditorState.sharedBitmap, shown(activity, R.id.main_img));
        assertEquals(0, Color.alpha(shown(activity, R.id.main_img).getPixel(40, 100)));
        // The background image is sized to the window's decor view width.
        assertEquals(activity.getWindow().getDecorView().getWidth(), shown(activity, R.id.tbg_img).getWidth());

        smooth(activity, 10);
        Bitmap feathered = shown(activity, R.id.main_img);
        assertEquals(GREEN, feathered.getPixel(160, 100));
        // (82, 100) lies 2 px inside the left edge at x 80, so smoothing 10 must lower its alpha,
        // while the centre (160, 100) stays fully green.
        int edge = Color.alpha(feathered.getPixel(82, 100));
        assertTrue("edge alpha " + edge, edge < 200);
        assertEquals(0, Color.alpha(feathered.getPixel(40, 100)));

        Bitmap cutOut = EditorState.sharedBitmap;
        smooth(activity, 0);
        // Smoothing back to 0 shows the original cut-out again, the same object rather than a
        // copy.
        assertSame(cutOut, shown(activity, R.id.main_img));
        // Done passes on what is shown, not the earlier feathered picture.
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertSame(cutOut, EditorState.sharedBitmap);

        // A picture that no longer decodes leaves nothing to feather: the screen says so and closes.
        new File(uri.getPath()).delete();
        // The intent carries only the deleted file's URI, so nothing decodes.
        activity = Robolectric.buildActivity(FeatherActivity.class, new Intent().setData(uri)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void featherRulesShrinkInsideTheOutline() throws Exception {
        FeatherActivity activity = openFromEraserDone();
        Bitmap opaque = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.WHITE);
        // Shrinking the opaque 100x80 bitmap by 10 keeps its width and leaves transparent margins:
        // x 5 and x 95 are clear, x 10 is opaque.
        Bitmap shrunk = activity.shrinkAndCenter(opaque, 10);
        assertEquals(100, shrunk.getWidth());
        assertEquals(0, Color.alpha(shrunk.getPixel(5, 40)));
        assertEquals(255, Color.alpha(shrunk.getPixel(10, 40)));
        assertEquals(0, Color.alpha(shrunk.getPixel(95, 40)));

        Bitmap blurred = activity.blurAlpha(opaque, 10);
        assertEquals(0, Color.alpha(blurred.getPixel(5, 40)));
        // Blurring alpha by 10 leaves x 5 clear and fades x 11 below the middle at x 50.
        assertTrue(Color.alpha(blurred.getPixel(11, 40)) < Color.alpha(blurred.getPixel(50, 40)));
    }

    @Test
    public void backgroundButtonCyclesFiveBackgrounds() throws Exception {
        FeatherActivity activity = openFromEraserDone();
        int[] order = new int[5];
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.imgbgtransparent).performClick();
            // bgResId is read after each click to record the order the five backgrounds come in.
            order[i] = activity.bgResId;
            if (i == 0) {
                // The first click shows a background whose corner pixel is black.
                assertEquals(Color.BLACK, shown(activity, R.id.tbg_img).getPixel(5, 5));
            }
        }
        assertArrayEquals(new int[]{R.drawable.tbg3, R.drawable.tbg, R.drawable.tbg5, R.drawable.tbg4, R.drawable.tbg1}, order);
    }

    @Test
    public void backAndHomeReopenTheCutOutInTheEraser() throws Exception {
        FeatherActivity activity = openFromEraserDone();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent back = shadowOf(activity).getNextStartedActivity();
        // Home starts the eraser again with isFromMain set and the same picture URI, then
        // finishes.
        assertTrue(back.getBooleanExtra("isFromMain", false));
        assertEquals(uri, back.getData());
        assertTrue(activity.isFinishing());

        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, back).setup().get();
        EraseView editor = (EraseView) ((RelativeLayout) eraser.findViewById(R.id.relative_main)).getChildAt(1);
        // No wait here: with isFromMain the editor is read straight after setup and shows
        // EditorState.editBitmap.
        assertTrue(editor.getFinalBitmap().sameAs(EditorState.editBitmap));

        activity = openFromEraserDone();
        activity.onBackPressed();
        // Back has the same target as home, the eraser.
        assertEquals(EraserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneSavesTheCreationIntoTheAlbum() throws Exception {
        // Both static output paths point into the temporary folder, so the one saved file is the
        // only file listed below.
        StartAppActivity.outputFolder = StartAppActivity.outputFolderPath = folder.getRoot() + "/Pictures/app/";
        FeatherActivity activity = openFromEraserDone();
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        MainEditActivity edit = Robolectric.buildActivity(MainEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(edit).clickMenuItem(R.id.menu_done);

        File[] saved = new File(StartAppActivity.outputFolderPath).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, decoded.getWidth());
        assertEquals(200, decoded.getHeight());
        // (20, 20) is outside the kept block and cleared, yet it reads white in the saved JPEG.
        assertEquals(Color.WHITE, decoded.getPixel(20, 20));
        // The save sets needsReload so the album reads its folder again on its next resume.
        assertTrue(FileHelper.needsReload);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(edit.getString(R.string.saved)));

        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        Robolectric.buildActivity(AlbumActivity.class, album).setup();
        TestSupport.waitFor(() -> AlbumActivity.allImages.size() == 1);
        // The album opened after the save lists exactly that file.
        assertEquals(saved[0].getPath(), AlbumActivity.allImages.get(0).getPath());
    }
}
