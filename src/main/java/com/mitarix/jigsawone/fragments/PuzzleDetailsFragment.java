/*
 * Shows one puzzle pack: its name, its puzzle count and a grid of its puzzles, with a back button
 * and, for remote packs, a download button. onCreateView only finds the views; the host must then
 * call updateData with a pack, which fills the texts and builds the grid adapter. The fragment is
 * also the download callback, so a finished download arrives in processFinish.
 */
package com.mitarix.jigsawone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.adapters.PuzzleViewAdapter;
import com.mitarix.jigsawone.engine.PurchasedPackFileDownloader;

public class PuzzleDetailsFragment extends Fragment implements PurchasedPackFileDownloader.IPurchasedPackFileDownloaderResponse {

    private GridView _gridView;
    private TextView _headingTextView;
    private TextView _headingTextViewShadow;
    private TextView _puzzleCountTextView;
    private PuzzleViewAdapter _adapter;
    private ImageButton _backButton;
    private ImageButton _downloadButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.puzzles_view_fragment, container, false);
        _gridView = (GridView) view.findViewById(R.id.puzzles_grid);
        _headingTextView = (TextView) view.findViewById(R.id.puzzle_name);
        _headingTextViewShadow = (TextView) view.findViewById(R.id.puzzle_name_shadow);
        _puzzleCountTextView = (TextView) view.findViewById(R.id.puzzle_count);
        _downloadButton = (ImageButton) view.findViewById(R.id.download_button);

        _backButton = (ImageButton) view.findViewById(R.id.back_button);
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    /**
     * Needs onCreateView to have run, since it writes to the views found there. When clicked, the
     * download listener reads the pack from _adapter rather than from packInfo. That adapter is
     * replaced further down in this same call, so a click downloads the pack from the most recent
     * updateData.
     */
    public void updateData(PuzzlePackInformation packInfo) {
        if (packInfo.IsRemote) {
            if (_downloadButton != null) {
                _downloadButton.setVisibility(View.VISIBLE);
                _downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PuzzlePackInformation item = _adapter.getPackInformation();
                        PurchasedPackFileDownloader downloader = new PurchasedPackFileDownloader(getActivity(), PuzzleDetailsFragment.this);
                        downloader.execute(item);
                    }
                });
            }
        }
        else if (_downloadButton != null) {
            _downloadButton.setVisibility(View.GONE);
        }

        _headingTextView.setText(packInfo.Name);
        _headingTextViewShadow.setText(packInfo.Name);

        // The puzzle_count string is used as a format pattern that receives the pack's Count.
        _puzzleCountTextView.setText(String.format(getContext().getResources().getString(R.string.puzzle_count), packInfo.Count));

        _adapter = new PuzzleViewAdapter(getActivity(), packInfo);
        _gridView.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Called by the downloader with its success flag; the context check skips the toast when the
     * fragment is no longer attached to an activity.
     */
    @Override
    public void processFinish(Boolean output) {
        Context context = getContext();
        if (context != null) {
            StoreManager.ToastCompletion(context, output);
        }
    }
}
