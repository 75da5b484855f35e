/*
 * Backs a grid of preview tiles for the puzzles of one pack. The tile count equals the pack's
 * Count, and tile i shows bundled asset number i+1 from the pack's local or remote asset folder.
 * Tapping a tile asks MainActivity to set up that puzzle, passing the pack and the zero-based
 * position.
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
import com.mitarix.jigsawone.activities.MainActivity;

public class PuzzleViewAdapter extends ArrayAdapter
{
    private PuzzlePackInformation _packInformation;
    /**
     * One slot per puzzle, sized from Count at construction; getView loads through Glide only
     * while the slot for its position is empty.
     */
    private final Bitmap[] _imageCache;

    public PuzzleViewAdapter(@NonNull Context context, PuzzlePackInformation information)
    {
        // No backing list is given; getCount supplies the size from the pack instead.
        super(context, -1);
        _packInformation = information;
        // Count is read here, so information must be non-null even though getCount and getView
        // check for null.
        _imageCache = new Bitmap[information.Count];
    }

    @Override
    public int getCount()
    {
        return _packInformation == null ? 0 : _packInformation.Count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Log.i("image load", "get view");
        View packView = LayoutInflater.from(this.getContext()).inflate(R.layout.puzzle_preview_button, parent, false);
        packView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both branches make the same call, so local and remote packs open setup the same
                // way.
                if (_packInformation.IsRemote == false)
                {
                    ((MainActivity) getContext()).loadPuzzleSetup(_packInformation, position);
                }
                else
                {
                    ((MainActivity) getContext()).loadPuzzleSetup(_packInformation, position);
                }
            }
        });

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
                        // Asset files are numbered from 1; for example, position 0 of a local pack
                        // with key K loads puzzlepacks/local/K/1.jpg.
                        imagePath = String.format("puzzlepacks/local/" + _packInformation.Key + "/" + (position + 1) + ".jpg");
                    }
                    else
                    {
                        imagePath = String.format("puzzlepacks/remote/" + _packInformation.Key + "/" + (position + 1) + ".jpg");
                    }

                    Glide.with(getContext())
                            .asBitmap()
                            .load(Uri.parse("file:///android_asset/" + imagePath))
                            .apply(new RequestOptions().override(240, 160))
                            .into(packImage);
                }

                Log.i("image load", "Loaded puzzle preview image: " + position);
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
