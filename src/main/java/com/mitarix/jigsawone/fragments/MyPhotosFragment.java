/*
 * Lists the photo files found by Util.getAllPhotoFiles in a grid. It also offers a search button
 * that hands off to the hosting MainActivity. The grid is filled once when the view is created and
 * again each time the pager marks the page visible while it is resumed.
 */
package com.mitarix.jigsawone.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.adapters.MyPhotosAdapter;

import java.io.File;
import java.util.ArrayList;

public class MyPhotosFragment extends Fragment
{
    GridView _gridView;
    ImageButton _photoSearchButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.my_saved_photos_fragment, container, false);
        _gridView = rootView.findViewById(R.id.pack_grid);

        _photoSearchButton = rootView.findViewById(R.id.search_photos_button);
        _photoSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cast requires the host activity to be a MainActivity. Any other host would
                // throw ClassCastException when the button is tapped.
                Log.i("SEARCH", "MY PHOTOS");
                ((MainActivity)getActivity()).searchMyPhotos();
            }
        });

        loadGridAdapter();
        return rootView;
    }

    /**
     * The isResumed check keeps loadGridAdapter from running before onCreateView has assigned
     * _gridView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager keeps this page alive beside the photo editor, so the files are listed again
        // each time the page is shown.
        if (isVisibleToUser && isResumed())
            loadGridAdapter();
    }

    private void loadGridAdapter()
    {
        // The list must be non-null, since its size is logged.
        ArrayList<File> photos = Util.getAllPhotoFiles(getContext());
        Log.i("PHOTOS FILES FOUND: ",""+photos.size());

        // A new adapter is built on every call, so the grid always shows the latest file list
        // rather than updating an old adapter.
        MyPhotosAdapter myPhotosAdapter = new MyPhotosAdapter(getActivity(), photos);
        _gridView.setAdapter(myPhotosAdapter);
    }
}
