/*
 * Shows each photo file in the list as an image-only tile, reusing the pack-tile layout with its
 * resume overlay, effect border and name label hidden. A thumbnail is requested from Glide only
 * when the file exists; otherwise the tile keeps the layout's default image.
 */
package com.mitarix.jigsawone.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitarix.jigsawone.R;

import java.io.File;
import java.util.ArrayList;

public class MyPhotosAdapter extends ArrayAdapter<File> {

    public MyPhotosAdapter(@NonNull Context context, ArrayList<File> list) {
        // The row resource is -1 because getView inflates its own layout.
        super(context, -1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = getItem(position);
        View packView = LayoutInflater.from(getContext()).inflate(R.layout.puzzle_pack_button, parent, false);
        ImageView packImage = (ImageView)packView.findViewById(R.id.pack_image);
        ImageView resumeGame = (ImageView)packView.findViewById(R.id.resume_game);
        ImageView effectBorder = (ImageView)packView.findViewById(R.id.pack_effect_border);
        TextView packName = (TextView)packView.findViewById(R.id.pack_name);

        resumeGame.setVisibility(View.GONE);
        effectBorder.setVisibility(View.GONE);
        // Photos carry no caption, so the label is hidden rather than left empty.
        packName.setVisibility(View.GONE);

        try {
            if (file.exists()) {
                // Glide decodes off the UI thread and sets the 240x160 thumbnail when it is ready.
                Glide.with(getContext())
                        .asBitmap()
                        .load(file)
                        .apply(new RequestOptions().override(240, 160))
                        .into(packImage);
            }
        }
        catch (Exception e) {}

        return packView;
    }

}
