/*
 * Robolectric tests, with native graphics, for EraserActivity and its EraseView: loading a picked
 * picture, the erase, restore, auto and lasso tools, zoom, brush settings, undo and redo, and
 * leaving the screen. picture() writes a white 320x200 PNG with two blocks whose red channels
 * differ by 40, and open() waits until the editor view is the container's second child, or until
 * the activity finishes on a bad file. Touches go through TestSupport.stroke moved down by OFFSET,
 * so the brush point lands on the pixel the test then reads back from getFinalBitmap().
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.clubphoto.TestSupport;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserTest {

    static final int RED = Color.rgb(200, 30, 30);
    /** Within 40 of RED: the default threshold of 30 keeps it apart, 50 joins it. */
    static final int PALE_RED = Color.rgb(240, 30, 30);
    /** The brush sits this far above the finger after load (offset bar at 225). */
    static final int OFFSET = 75;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    EraserActivity activity;
    RelativeLayout container;
    EraseView editor;

    /** A 320x200 white picture, as wide as the canvas, with a red and a pale red block side by side. */
    private Uri picture() throws Exception {
        // drawRect leaves out the right and bottom edges, so red covers x 100 to 159, pale red x
        // 160 to 219, both on y 50 to 149.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(RED);
        canvas.drawRect(100, 50, 160, 150, paint);
        paint.setColor(PALE_RED);
        canvas.drawRect(160, 50, 220, 150, paint);
        return Uri.fromFile(TestSupport.save(bitmap, folder.newFile("picked.png")));
    }

    private void open(Uri uri) {
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(uri)).setup().get();
        container = activity.findViewById(R.id.relative_main);
        // A bad file never adds the editor view, so finishing also ends the wait.
        TestSupport.waitFor(() -> container.getChildCount() == 2 || activity.isFinishing());
        editor = (EraseView) container.getChildAt(1);
    }

    /** A tap whose brush point, OFFSET above the finger, is (x, y). */
    private void tap(float x, float y) {
        // A single point gives a down and an up at the same spot with no moves.
        TestSupport.stroke(editor, x, y + OFFSET);
    }

    /** A closed lasso around the rectangle. */
    private void lasso(float left, float top, float right, float bottom) {
        // The corners run top-left, top-right, bottom-right, bottom-left; the up at the first
        // point closes the outline.
        TestSupport.stroke(editor, left, top + OFFSET, right, top + OFFSET, right, bottom + OFFSET, left, bottom + OFFSET);
    }

    private int pixel(int x, int y) {
        // Reads the edited picture in its own pixels; with a picture this size the tests use the
        // same numbers for touches and reads.
        return editor.getFinalBitmap().getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void pickedImageLoadsAndBadOneFinishes() throws Exception {
        Uri uri = picture();
        // Tools and the menu do nothing while the picture is still to load.
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(uri)).setup().get();
        // This first activity is not waited for, so neither the tool nor Done may act yet, and the
        // activity stays open.
        click(R.id.erase_btn);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertTrue(!activity.isFinishing());
        open(uri);
        assertEquals(320, editor.getFinalBitmap().getWidth());
        assertEquals(200, editor.getFinalBitmap().getHeight());
        assertEquals(RED, pixel(120, 100));

        File bad = folder.newFile("bad.png");
        // Three bytes that decode as no image, so the activity must finish with the import error
        // toast.
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        open(Uri.fromFile(bad));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseRestoreAutoAndLassoChangePixels() throws Exception {
        open(picture());
        click(R.id.erase_btn);
        assertTrue(activity.findViewById(R.id.erase_btn).isSelected());
        tap(30, 30);
        // The erase tap clears (30, 30) while (55, 30), 25 px away, stays white, which bounds the
        // default brush.
        assertEquals(0, Color.alpha(pixel(30, 30)));
        assertEquals(Color.WHITE, pixel(55, 30));

        click(R.id.restore_btn);
        tap(30, 30);
        // Restore over the same spot brings back the original white.
        assertEquals(Color.WHITE, pixel(30, 30));

        click(R.id.auto_btn);
        tap(120, 100);
        assertEquals(0, Color.alpha(pixel(120, 100)));
        // An auto tap inside the red block clears it, while the pale block, 40 off in red, stays
        // at the default threshold.
        assertEquals(PALE_RED, pixel(200, 100));
        // A wider threshold redoes the last auto erase and takes the pale block too, not the white.
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(40);
        assertEquals(0, Color.alpha(pixel(200, 100)));
        assertEquals(Color.WHITE, pixel(60, 100));

        click(R.id.lasso_btn);
        // Inside cut clears what the lasso encloses: (270, 50) inside goes, (270, 120) outside
        // stays.
        click(R.id.inside_cut_lay);
        lasso(240, 20, 300, 80);
        assertEquals(0, Color.alpha(pixel(270, 50)));
        assertEquals(Color.WHITE, pixel(270, 120));
        click(R.id.outside_cut_lay);
        // Outside cut keeps the enclosed (40, 150) and clears the rest, including (270, 120).
        lasso(10, 120, 80, 190);
        assertEquals(Color.WHITE, pixel(40, 150));
        assertEquals(0, Color.alpha(pixel(270, 120)));
    }

    @Test
    public void zoomDrawsNothingAndSeekBarsSetTheBrush() throws Exception {
        open(picture());
        click(R.id.zoom_btn);
        tap(30, 30);
        // In zoom mode a one-finger tap draws nothing.
        assertEquals(Color.WHITE, pixel(30, 30));
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Two pointers start 50 px apart at x 100 and 150; moving the second to x 200 doubles
            // the gap to 100, so the container scale must reach 2.
            at[i].x = 100 + 50 * i;
            at[i].y = 100;
        }
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1 is packed into the action bits, as Android expects for a second
        // finger down.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 200;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2f, container.getScaleX(), 0.01f);

        click(R.id.erase_btn);
        ((SeekBar) activity.findViewById(R.id.seekbar_offset)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(8);
        // Offset progress 200 gives 50, as 225 gives the default 75, so the stroke at y 80 erases
        // at y 30.
        assertEquals(50, editor.getOffset());
        TestSupport.stroke(editor, 30, 80);
        assertEquals(0, Color.alpha(pixel(30, 30)));
        // Radius progress 8 keeps the erase off (45, 30), 15 px from the centre.
        assertEquals(Color.WHITE, pixel(45, 30));
    }

    @Test
    public void undoAndRedoStepOverEdits() throws Exception {
        open(picture());
        click(R.id.erase_btn);
        tap(30, 30);
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        // Undo and redo may finish after the menu click returns, so the test waits for the pixel.
        TestSupport.waitFor(() -> pixel(30, 30) == Color.WHITE);
        shadowOf(activity).clickMenuItem(R.id.menu_redo);
        TestSupport.waitFor(() -> Color.alpha(pixel(30, 30)) == 0);
        // A new edit drops what could be redone.
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        TestSupport.waitFor(() -> pixel(30, 30) == Color.WHITE);
        // A new erase elsewhere clears the redo history, so the later redo must leave (30, 30)
        // white.
        tap(250, 30);
        editor.redo();
        assertEquals(Color.WHITE, pixel(30, 30));
    }

    @Test
    public void doneOpensFeatherAndLeavingAsks() throws Exception {
        Uri uri = picture();
        open(uri);
        click(R.id.erase_btn);
        tap(30, 30);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        // Done hands the picked URI and the edited bitmap to EditorState, starts FeatherActivity
        // and finishes.
        Intent feather = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), feather.getComponent().getClassName());
        assertEquals(uri, EditorState.sharedUri);
        assertEquals(0, Color.alpha(EditorState.sharedBitmap.getPixel(30, 30)));
        assertTrue(activity.isFinishing());

        open(uri);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Home asks first; the negative button closes the dialog and keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(StartAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorWithoutPictureOrAutoChangesNothing() {
        // A view with no picture returns null from getFinalBitmap.
        EraseView view = new EraseView(RuntimeEnvironment.getApplication());
        assertNull(view.getFinalBitmap());
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        view.setImageBitmap(bitmap);
        // The source bitmap is recycled right after it is set, and the view must still work.
        bitmap.recycle();
        view.setDrawEnabled(true);
        view.setMODE(1);
        // The stroke in mode 1 clears (5, 5).
        TestSupport.stroke(view, 5, 5);
        // Only an auto erase is redone by a threshold change.
        view.setThreshold(255);
        view.updateThreshold();
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(5, 5)));
        view.undo();
        view.undo();
        // After the two undos the pixel is back to its original blue.
        assertEquals(Color.BLUE, view.getFinalBitmap().getPixel(5, 5));
    }
}
