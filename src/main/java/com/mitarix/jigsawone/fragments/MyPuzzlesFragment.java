/*
 * Builds one grid of puzzle packs from three FileManager sources. Recent packs come first, then
 * included packs, then purchased packs, and all of them go to a single PuzzlePackAdapter.
 */
package com.mitarix.jigsawone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.adapters.PuzzlePackAdapter;
import com.mitarix.jigsawone.engine.FileManager;

import java.util.List;

public class MyPuzzlesFragment extends Fragment
{
    GridView gridView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.puzzle_packs_fragment, container, false);
        gridView = rootView.findViewById(R.id.pack_grid);

        //recent first
        List<PuzzlePackInformation> includedPuzzles = FileManager.getIncludedPuzzles(getContext());
        List<PuzzlePackInformation> purchasedPuzzles = FileManager.getPurchasedPuzzles(getContext());
        List<PuzzlePackInformation> recentPuzzles = FileManager.getRecentPuzzles(getContext());

        // The recent list is added to in place, so getRecentPuzzles must return a list that can be
        // modified. No duplicates are removed, so a pack found in more than one source appears
        // more than once.
        recentPuzzles.addAll(includedPuzzles);
        recentPuzzles.addAll(purchasedPuzzles);

        PuzzlePackAdapter puzzlePackAdapter = new PuzzlePackAdapter(getActivity(), recentPuzzles, false);
        gridView.setAdapter(puzzlePackAdapter);
        return rootView;
    }
}
