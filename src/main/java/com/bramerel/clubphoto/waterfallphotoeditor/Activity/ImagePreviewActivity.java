/*
 * Decodes the full-size file of one creation, chosen by index in AlbumActivity's shared list, and
 * shows it.
 */
package com.bramerel.clubphoto.waterfallphotoeditor.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.clubphoto.waterfallphotoeditor.R;

/**
 * Shows one saved creation: the one at the "position" extra of AlbumActivity.allImages.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // A missing extra gives 0, the first image. The index must lie within allImages, or get
        // throws.
        int position = getIntent().getIntExtra("position", 0);
        ImageView imageView = findViewById(R.id.img_preview);
        imageView.setImageBitmap(BitmapFactory.decodeFile(AlbumActivity.allImages.get(position).getPath()));
    }
}
