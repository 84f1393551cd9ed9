package com.bramerel.clubphoto.waterfallphotoeditor.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * State handed from screen to screen, and the small UI rules they share.
 */
public class EditorState {

    /** The image picked on the launcher. */
    public static Uri selectedImageUri;
    /** The image the eraser loaded, and its edited result. */
    public static Uri imageUri;
    public static Bitmap editBitmap;
    /** The image and cut-out the feather screen works on; sharedBitmap then goes on to MainEditActivity. */
    public static Uri sharedUri;
    public static Bitmap sharedBitmap;

    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the storage permissions are granted; otherwise asks for them and returns false.
     */
    public static boolean checkPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 1001);
                return false;
            }
        }
        return true;
    }

    /** The text in the bold style of the app's dialogs and toolbar titles. */
    public static SpannableString getStyledText(Context context, String text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** Shows the activity's title on its toolbar in the style of getStyledText. */
    public static void setupToolbar(Activity activity, Toolbar toolbar) {
        toolbar.setTitle(getStyledText(activity, activity.getTitle().toString()));
    }
}
