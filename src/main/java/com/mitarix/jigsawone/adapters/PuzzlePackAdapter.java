/*
 * Renders puzzle packs as tiles and routes a tap either to a pack's puzzle list or straight into a
 * saved game. An entry with no RecentPuzzleKey is a pack: its tile shows the pack name and a
 * bundled preview asset, and a tap opens its puzzles. An entry with a RecentPuzzleKey is a
 * resumable puzzle: its tile shows the saved image from the save folder. A tap on it may first
 * show an interstitial or a fallback ad dialog, and launchPuzzle runs once that ad goes away.
 */
package com.mitarix.jigsawone.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.activities.GLPuzzlePlayActivity;
import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.engine.FileManager;
import com.mitarix.jigsawone.ui.CustomAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

public class PuzzlePackAdapter extends ArrayAdapter<PuzzlePackInformation>
{
    /**
     * True when the list sits inside the store, which sends taps on remote packs to the store
     * details instead of the pack's puzzle list.
     */
    private boolean _storeView;

    public PuzzlePackAdapter(@NonNull Context context, @NonNull List<PuzzlePackInformation> objects, boolean storeView)
    {
        super(context, -1, objects);
        _storeView = storeView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final PuzzlePackInformation packInfo = this.getItem(position);
        final View packView = LayoutInflater.from(this.getContext()).inflate(R.layout.puzzle_pack_button, parent, false);
        packView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (packInfo.RecentPuzzleKey == null)
                {
                    if (packInfo.IsRemote == true)
                    {
                        if (_storeView == true)
                        {
                            ((MainActivity) getContext()).showPuzzlesForStorePack(packInfo);
                        }
                        else
                        {
                            ((MainActivity) getContext()).showPuzzlesForPack(packInfo);
                        }
                    }
                    else
                    {
                        ((MainActivity) getContext()).showPuzzlesForPack(packInfo);
                    }
                }
                else
                {
                    try
                    {
                        InterstitialAd ad = ((MainActivity) getContext()).getInterstitialAd();

                        // Skips the ad when StoreManager.DailyPuzzlesEnabled is set or the
                        // activity returns no interstitial.
                        if (StoreManager.DailyPuzzlesEnabled == true || ad == null)
                        {
                            launchPuzzle(packInfo);
                        }
                        else
                        {
                            // The listener is attached before the ad is launched, so closing the
                            // interstitial starts the saved puzzle.
                            ad.setAdListener(new AdListener()
                            {
                                @Override
                                public void onAdClosed()
                                {
                                    launchPuzzle(packInfo);
                                }
                            });

                            // When launchAd returns false, a full-screen CustomAdView dialog is
                            // shown instead, and dismissing it starts the puzzle.
                            if (((MainActivity) getContext()).launchAd() == false)
                            {
                                CustomAdView dialog = new CustomAdView(getContext(), android.R.style.Theme_Light);
                                dialog.setOwnerActivity((MainActivity) getContext());
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        launchPuzzle(packInfo);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception in the ad path, including a context that is not a
                        // MainActivity, still opens the puzzle rather than dropping the tap.
                        launchPuzzle(packInfo);
                    }
                }
            }
        });

        ImageView packImage = (ImageView)packView.findViewById(R.id.pack_image);
        ImageView resumeGame = (ImageView)packView.findViewById(R.id.resume_game);
        ImageView resumeBorder = (ImageView)packView.findViewById(R.id.resume_border);
        ImageView effectBorder = (ImageView)packView.findViewById(R.id.pack_effect_border);
        TextView name = (TextView)packView.findViewById(R.id.pack_name);

        try
        {
            if (packInfo.RecentPuzzleKey == null)
            {
                name.setText(packInfo.Name);
                resumeGame.setVisibility(View.INVISIBLE);
                resumeBorder.setVisibility(View.INVISIBLE);

               String imagePath = String.format("packpreviewimages/" + packInfo.Key + ".jpg");

                Glide.with(getContext())
                        .asBitmap()
                        .load(Uri.parse("file:///android_asset/" + imagePath))
                        .apply(new RequestOptions().override(240, 160))
                        .into(packImage);
            }
            else
            {
                // Resume tiles show only the saved image, so the label is emptied and hidden along
                // with the effect border.
                name.setText("");
                name.setVisibility(View.INVISIBLE);
                effectBorder.setVisibility(View.INVISIBLE);

                // Each saved puzzle has a folder named by its key under the save folder, and the
                // image.jpg in it serves both the tile and the play screen.
                File puzzleFolder = new File(FileManager.getSaveFolder(getContext()), packInfo.RecentPuzzleKey);
                File image = new File(puzzleFolder, "image.jpg");

                Glide.with(getContext())
                        .asBitmap()
                        .load(image)
                        .apply(new RequestOptions().override(240, 160))
                        .into(packImage);
            }
        }
        catch (Exception ex)
        {
            Log.e("PuzzlePackAdapter", ex.toString());
        }

        return packView;
    }

    private void launchPuzzle(PuzzlePackInformation information)
    {
        Intent intent = new Intent(getContext(), GLPuzzlePlayActivity.class);
        File puzzleFolder = new File(FileManager.getSaveFolder(getContext()), information.RecentPuzzleKey);
        File image = new File(puzzleFolder, "image.jpg");

        // Every resume passes is_remote as true, and the image path and save_key point the play
        // activity at the saved game.
        intent.putExtra("is_remote", true);
        intent.putExtra("image_path", image.getAbsolutePath());
        intent.putExtra("save_key", information.RecentPuzzleKey);
        // NEW_TASK together with CLEAR_TASK starts the play activity as the root of a fresh task,
        // clearing the existing task, main screen included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.getContext().startActivity(intent);
    }
}
