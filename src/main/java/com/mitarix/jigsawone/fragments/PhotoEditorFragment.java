/*
 * Lets the user pick an image from the device, shows it in a sized editor pane, and writes the
 * pane's current image back out as a JPEG. onCreateView must run first because it inflates the
 * layout, sizes the pane, seeds it with a wood texture and wires the two buttons. The load button
 * starts a chooser whose answer comes back through onActivityResult, which decodes the picked
 * image, scales it with resizeImage and puts it in the pane. The save button reads whatever bitmap
 * the pane holds at that moment.
 */
package com.mitarix.jigsawone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.ui.PhotoEditorImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoEditorFragment extends Fragment {

    private ImageButton _saveImageButton;
    private ImageButton _loadImageButton;
    private PhotoEditorImageView imageView;

    /**
     * Request code that ties the chooser started in loadPhoto to its result in onActivityResult;
     * both must use this same value.
     */
    private int PICK_IMAGE_REQUEST_CODE = 1122;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_editor, container, false);
        _saveImageButton = (ImageButton) view.findViewById(R.id.save_image);
        _loadImageButton = (ImageButton) view.findViewById(R.id.load_image);

        _saveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImageViewImage();
            }
        });

        _loadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPhoto();
            }
        });

        // Some calculations so that we know where to place things on the screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Both pane sizes come from the display width, and the integer division happens before the
        // multiply, so a 1080 px wide display gives 1080 / 5 * 2 = 432 for the height and 1080 / 5
        // * 3 = 648 for the width, a 3:2 pane.
        int paneHeight = displayMetrics.widthPixels / 5 * 2;
        int paneWidth = displayMetrics.widthPixels / 5 * 3;

        imageView = (PhotoEditorImageView) view.findViewById(R.id.puzzle_editor_pane);
        // The layout params are changed in place before the view has been laid out, so the first
        // layout pass uses the new size.
        imageView.getLayoutParams().height = paneHeight;
        imageView.getLayoutParams().width = paneWidth;
        imageView.setImageResource(R.drawable.wood3);

        Log.i("SCREEN HEIGHT", paneHeight + "");
        Log.i("SCREEN WIDTH", paneWidth + "");
        return view;
    }

    private void saveImageViewImage() {
        try {
            // Only a BitmapDrawable can be saved; any other drawable type fails the cast and lands
            // in the catch below, which only logs the error.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            // The current time in milliseconds is the name key, so each save gets a new file
            // unless two saves fall in the same millisecond.
            File photoFile = Util.getPhotoPuzzleFile(getContext(), Long.toString(System.currentTimeMillis()));
            FileOutputStream fileOutputStream = new FileOutputStream(photoFile);

            // Quality 100 is the highest JPEG setting, and flushing before close pushes any
            // buffered bytes into the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            Log.i("SAVE MY PHOTO", "Success!");
        } catch (Exception ex) {
            Log.e("SAVE MY PHOTO", "Error: " + ex.getMessage());
        }
    }

    private void loadPhoto() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser lists GET_CONTENT apps and adds the gallery PICK intent as an extra starting
        // choice, so both kinds of source appear in one list.
        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
        startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            // Results for other request codes, cancelled picks and failed picks are ignored
            // without any message.
            if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if(imageReturnedIntent == null) {
                    Log.e("LOAD PHOTO", "Error: No data returned!");
                    return;
                }

                InputStream inputStream = getContext().getContentResolver().openInputStream(imageReturnedIntent.getData());

                // decodeStream gives null for data it cannot decode; resizeImage then throws on
                // the null, and the catch shows the load-failed toast.
                Bitmap selectedImage = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                Bitmap resizedImage = resizeImage(selectedImage);

                // CENTER draws the bitmap at its own pixel size, centered in the pane and cropped
                // by it, with no scaling.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageBitmap(resizedImage);
            }
        } catch (Exception ex) {
            Util.toasty(getContext(), R.string.image_load_failed);
            Log.e("LOAD PHOTO", "Error: " + ex.getMessage());
        }
    }
    /**
     * Scales an image so it covers a 1350 x 900 box while keeping its aspect ratio: the side that
     * would fall short is pinned to the box and the other side grows. A 2000 x 1000 image (ratio
     * 2, above 1.5) keeps height 900 and gets width ceil(2000 * 0.9) = 1800. A 1000 x 1000 image
     * (ratio 1) keeps width 1350 and gets height 1350. A 3:2 image becomes exactly 1350 x 900.
     */
    private Bitmap resizeImage(Bitmap image) {

        int finalWidth = 1350;
        int finalHeight = 900;

        float imageAspectRatio = (float)image.getWidth() / image.getHeight();
        float finalAspectRatio = (float)finalWidth / finalHeight;

        if(imageAspectRatio > finalAspectRatio)
        {
            finalWidth = (int)Math.ceil(image.getWidth() * (finalHeight / (float)image.getHeight()));
        }
        else if (imageAspectRatio < finalAspectRatio)
        {
            finalHeight = (int)Math.ceil(image.getHeight() * (finalWidth / (float)image.getWidth()));
        }

        // Passing false turns off bilinear filtering, so the scaling uses nearest-neighbour
        // sampling.
        return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, false);
    }
}
