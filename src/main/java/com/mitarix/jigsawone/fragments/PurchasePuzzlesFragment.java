/*
 * Shows the store's puzzle packs in a grid: onCreateView inflates the layout, loads the pack list
 * from FileManager.getStorePuzzles and hands it to a PuzzlePackAdapter that fills the grid.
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

public class PurchasePuzzlesFragment extends Fragment {

    GridView gridView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.purchase_puzzles_fragment, container, false);
        gridView = (GridView) rootView.findViewById(R.id.purchase_pack_grid);

        List<PuzzlePackInformation> packs = FileManager.getStorePuzzles(getContext());
        // The adapter is built on the hosting activity rather than on the fragment, and the pack
        // list is read once each time the view is created.
        PuzzlePackAdapter adapter = new PuzzlePackAdapter(getActivity(), packs, true);
        gridView.setAdapter(adapter);

        return rootView;
    }
}
