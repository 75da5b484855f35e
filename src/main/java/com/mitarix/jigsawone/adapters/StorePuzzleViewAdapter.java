/*
 * Shows the puzzle previews of one store pack as a grid of tiles, one for each puzzle in the
 * pack's Count. Each tile loads bundled asset number position+1 from the pack's local or remote
 * asset folder through Glide at 240x160. Unlike PuzzleViewAdapter, it sets no click listener, so
 * its tiles are display-only.
 */
package com.mitarix.jigsawone.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.R;

public class StorePuzzleViewAdapter extends ArrayAdapter
{
    private PuzzlePackInformation _packInformation;
    private Bitmap[] _imageCache;

    public StorePuzzleViewAdapter(@NonNull Context context, PuzzlePackInformation information)
    {
        super(context, -1);
        _packInformation = information;
        // Count is read here, so information must be non-null; the array gives one cache slot per
        // puzzle.
        _imageCache = new Bitmap[information.Count];
    }

    @Override
    public int getCount()
    {
        // The count comes from the pack rather than from ArrayAdapter's list, which the
        // constructor leaves empty.
        return _packInformation == null ? 0 : _packInformation.Count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View packView = LayoutInflater.from(this.getContext()).inflate(R.layout.puzzle_preview_button, parent, false);

        ImageView packImage = (ImageView)packView.findViewById(R.id.pack_image);

        if (_packInformation != null)
        {
            try
            {
                if (_imageCache[position] == null)
                {
                    String imagePath;
                    if (_packInformation.IsRemote == false)
                    {
                        imagePath = String.format("puzzlepacks/local/" + _packInformation.Key + "/" + (position + 1) + ".jpg");
                    }
                    else
                    {
                        // Remote packs still load from bundled assets, only from the remote
                        // subfolder; for example, position 2 of pack K maps to
                        // puzzlepacks/remote/K/3.jpg.
                        imagePath = String.format("puzzlepacks/remote/" + _packInformation.Key + "/" + (position + 1) + ".jpg");
                    }

                    Glide.with(getContext())
                            .asBitmap()
                            .load(Uri.parse("file:///android_asset/" + imagePath))
                            .apply(new RequestOptions().override(240, 160))
                            .into(packImage);
                }
            }
            catch (Exception ex)
            {
                Log.e("", "Failed to load puzzle preview image: " + ex.getMessage());
            }
        }

        return packView;
    }

    public PuzzlePackInformation getPackInformation()
    {
        return _packInformation;
    }
}
