/*
 * Shows one pack from the store: its name, its puzzle count and a grid of its puzzles, with a back
 * button and a buy button. onCreateView only finds the views; the host must then call updateData
 * with a pack, which fills the texts, builds the grid adapter and points the buy button at that
 * pack.
 */
package com.mitarix.jigsawone.fragments;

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
import com.mitarix.jigsawone.adapters.StorePuzzleViewAdapter;

public class StorePackDetailFragment extends Fragment {

    private GridView _gridView;
    private TextView _headingTextView;
    private TextView _headingTextViewShadow;
    private TextView _puzzleCountTextView;
    private StorePuzzleViewAdapter _adapter;
    private ImageButton _backButton;
    private ImageButton _buyButton;

    public static StorePackDetailFragment newInstance(String text) {
        StorePackDetailFragment fragment = new StorePackDetailFragment();
        Bundle args = new Bundle();
        args.putString("msg", text);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_pack_detail_fragment, container, false);
        _gridView = (GridView) view.findViewById(R.id.puzzles_grid);
        _headingTextView = (TextView) view.findViewById(R.id.puzzle_name);
        _headingTextViewShadow = (TextView) view.findViewById(R.id.puzzle_name_shadow);
        _puzzleCountTextView = (TextView) view.findViewById(R.id.puzzle_count);
        _buyButton = (ImageButton) view.findViewById(R.id.buy_button);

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
     * Needs onCreateView to have run, since it writes to the views found there. The buy listener
     * reads the pack from _adapter, which is replaced further down in this same call, so a click
     * buys the pack from the most recent updateData.
     */
    public void updateData(PuzzlePackInformation packInfo) {
        _buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzlePackInformation item = _adapter.getPackInformation();
                StoreManager.getStoreManagerInstance(getActivity()).makePurchase(getActivity(), item.Key);
            }
        });

        _headingTextView.setText(packInfo.Name);
        _headingTextViewShadow.setText(packInfo.Name);

        // The puzzle_count string is used as a format pattern that receives the pack's Count.
        _puzzleCountTextView.setText(String.format(getContext().getResources().getString(R.string.puzzle_count), packInfo.Count));

        _adapter = new StorePuzzleViewAdapter(getActivity(), packInfo);
        _gridView.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }
}
