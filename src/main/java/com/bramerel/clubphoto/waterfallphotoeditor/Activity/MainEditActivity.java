/*
 * Shows EditorState.sharedBitmap, which must be set before this screen starts. The done item
 * writes a JPEG, sets FileHelper.needsReload so the album refreshes, and then opens the album in
 * place of this screen.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.clubphoto.playApps.FileHelper;
import com.bramerel.clubphoto.playApps.StartAppActivity;
import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.EditorState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the finished cut-out from EditorState.sharedBitmap; Done saves it over a white background
 * as a new ".jpeg" in the album folder and opens the album.
 */
public class MainEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        EditorState.setupToolbar(this, toolbar);
        ImageView imageView = findViewById(R.id.main_img);
        imageView.setImageBitmap(EditorState.sharedBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            saveCreation();
        }
        // super is reached for every item, so other items keep their default handling.
        return super.onOptionsItemSelected(item);
    }

    private void saveCreation() {
        Bitmap picture = EditorState.sharedBitmap;
        Bitmap output = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // JPEG keeps no alpha, so the white fill decides what the cleared pixels of the cut-out
        // become.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(picture, 0, 0, null);
        File folder = new File(StartAppActivity.outputFolderPath);
        // The result is ignored; a folder that can't be made makes FileOutputStream throw, which
        // is handled below.
        folder.mkdirs();
        // The millisecond timestamp gives each save a new name.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 on JPEG's 0 to 100 scale.
            output.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
            // On failure the screen stays open and the reload flag stays unset.
            return;
        }
        // Set only after a successful write, so the album reloads only when a file was added.
        FileHelper.needsReload = true;
        Toast.makeText(this, getString(R.string.saved) + " " + file.getName(), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, AlbumActivity.class));
        // Finishing here means Back from the album does not return to this screen.
        finish();
    }
}
