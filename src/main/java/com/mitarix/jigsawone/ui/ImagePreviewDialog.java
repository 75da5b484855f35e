package com.mitarix.jigsawone.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.mitarix.jigsawone.R;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the whole puzzle picture. The path is either a file (downloaded, daily and resumed games)
 * or an asset path (included packs, such as puzzlepacks/local/<key>/1.jpg); a picture that fails
 * to load is only logged and the dialog stays empty.
 */
public class ImagePreviewDialog extends Dialog {

    private ImageView _previewImage;

    public ImagePreviewDialog(Context context, String imagePath) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_preview_dialog);

        _previewImage = (ImageView) findViewById(R.id.preview_image);

        try {
            Bitmap bitmap;

            if (new File(imagePath).exists()) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                InputStream stream = context.getAssets().open(imagePath);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }

            _previewImage.setImageBitmap(bitmap);
        } catch (Exception ex) {
            Log.e("ImagePreviewDialog", "Failed to load preview image: " + ex.getMessage());
        }
    }
}
