// Stand-in for the ImgSel image picker (com.yuyh.library.imgsel), which is not served: its screen. It asks Android
// for the images (the gallery, or the camera), keeps them as files in the app's cache and hands their paths back.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Finishes with the extra "result": an ArrayList of paths from the gallery (at most "max"), one path from the
 * camera; or with RESULT_CANCELED when Android gave no image.
 */
public class ImgSelActivity extends Activity {
    static final String CAMERA = "camera", TITLE = "title", MAX = "max";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // Android's screen was already asked for
        if (getIntent().getBooleanExtra(CAMERA, false)) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(MAX, 1) > 1);
            startActivityForResult(Intent.createChooser(pick, getIntent().getStringExtra(TITLE)), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(RESULT_CANCELED); // unless Android gave an image that could be kept
        try {
            if (resultCode == RESULT_OK && data != null && getIntent().getBooleanExtra(CAMERA, false)) {
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    File file = newFile("photo.jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    setResult(RESULT_OK, new Intent().putExtra("result", file.getPath()));
                }
            } else if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                for (int i = 0; clip != null && i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                if (clip == null && data.getData() != null) uris.add(data.getData());
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < uris.size() && i < getIntent().getIntExtra(MAX, 1); i++) paths.add(copy(uris.get(i)));
                if (!paths.isEmpty()) setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
            }
        } catch (IOException e) {
            // the image could not be read or kept: the result stays cancelled
        }
        finish();
    }

    private String copy(Uri uri) throws IOException {
        File file = newFile(new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }

    /** A new file in the cache, named after the image so that each pick keeps its own file. */
    private File newFile(String name) {
        File dir = new File(getCacheDir(), "imgsel");
        dir.mkdirs();
        return new File(dir, System.nanoTime() + "-" + name);
    }
}
