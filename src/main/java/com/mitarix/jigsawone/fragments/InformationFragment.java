/*
 * Sets up the information screen. The rate button opens the app's store page through a market URI
 * built from the package name. The refresh button asks the StoreManager to reload purchases and
 * shows a toast for success or failure. A version label is also filled in.
 */
package com.mitarix.jigsawone.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.Util;

public class InformationFragment extends Fragment
{
    Button _rateButton;
    Button _refreshPurchases;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.info_fragment, container, false);
        // If any setup step throws, the stack trace is printed and the view is still returned.
        // Controls wired before the failure keep their listeners.
        try
        {
            TextView t = rootView.findViewById(R.id.version_number_info);
            _rateButton = (Button)rootView.findViewById(R.id.rate_button);
            _rateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
                }
            });

            _refreshPurchases = (Button)rootView.findViewById(R.id.refresh_purchases);
            _refreshPurchases.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A success toast appears when refreshPurchases returns without throwing. Any
                    // exception from getting the manager or refreshing shows the failure toast.
                    try
                    {
                        StoreManager storeManager = StoreManager.getStoreManagerInstance(getActivity());
                        storeManager.refreshPurchases();
                        Util.toasty(getContext(),R.string.refresh_successful);
                    }
                    catch (Exception e)
                    {
                        Util.toasty(getContext(),R.string.refresh_failed);
                    }
                }
            });

            // The label is the localized version string followed by a fixed literal suffix.
            String version = getContext().getResources().getString(R.string.version) + " 1.9";
            t.setText(version);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }
}
