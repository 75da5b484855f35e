/*
 * Supplies the ten pages of a ViewPager, mapping positions 0 to 9 to own puzzles, pack details,
 * puzzle setup, daily puzzles, purchases, store pack details, settings, information, own photos
 * and photo editor. Most fragments are built once in the constructor, and getItem returns those
 * same instances each time. Because of that, the setUp methods can push data straight into a
 * page's fragment before the page is shown.
 */
package com.mitarix.jigsawone.adapters;

import android.content.Context;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.fragments.DailyPuzzleFragment;
import com.mitarix.jigsawone.fragments.InformationFragment;
import com.mitarix.jigsawone.fragments.MyPhotosFragment;
import com.mitarix.jigsawone.fragments.MyPuzzlesFragment;
import com.mitarix.jigsawone.fragments.PhotoEditorFragment;
import com.mitarix.jigsawone.fragments.PurchasePuzzlesFragment;
import com.mitarix.jigsawone.fragments.PuzzleDetailsFragment;
import com.mitarix.jigsawone.fragments.PuzzleSetupFragment;
import com.mitarix.jigsawone.fragments.SettingsFragment;
import com.mitarix.jigsawone.fragments.StorePackDetailFragment;

import java.util.Date;

public class MainPagePagerAdapter extends FragmentStatePagerAdapter
{
    private Context _context;

    private MyPuzzlesFragment _myPuzzlesFragment;
    private StorePackDetailFragment _storePuzzleDetailsFragment;
    private PuzzleDetailsFragment _puzzleDetailsFragment;
    private PuzzleSetupFragment _puzzleSetupFragment;
    private DailyPuzzleFragment _dailyPuzzleFragment;
    private PurchasePuzzlesFragment _purchasePuzzlesFragment;
    private SettingsFragment _settingFragment;
    private InformationFragment _infoFragment;
    private PhotoEditorFragment _photoEditorFragment;
    private MyPhotosFragment _myPhotosFragment;

    public MainPagePagerAdapter(FragmentManager fragmentManager, Context context)
    {
        super(fragmentManager);

        _context = context;

        // Each fragment is created up front so the setUp methods below have an instance to update
        // even before the pager has requested that page.
        _myPuzzlesFragment = new MyPuzzlesFragment();
        _storePuzzleDetailsFragment = new StorePackDetailFragment();
        _puzzleDetailsFragment = new PuzzleDetailsFragment();
        _puzzleSetupFragment = new PuzzleSetupFragment();
        _dailyPuzzleFragment = new DailyPuzzleFragment();
        _purchasePuzzlesFragment = new PurchasePuzzlesFragment();
        _settingFragment = new SettingsFragment();
        _infoFragment = new InformationFragment();
        _photoEditorFragment = new PhotoEditorFragment();
        _myPhotosFragment = new MyPhotosFragment();
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:

                return _myPuzzlesFragment;

            case 1:

                return _puzzleDetailsFragment;

            case 2:

                return _puzzleSetupFragment;

            case 3:

                return _dailyPuzzleFragment;

            case 4:

                return _purchasePuzzlesFragment;

            case 5:

                // Position 5 differs from the others: it gets a fresh fragment on every request
                // and the field is overwritten. setUpStorePuzzleDetailsFragment therefore updates
                // the instance created most recently, or the one from the constructor before the
                // first request.
                _storePuzzleDetailsFragment = StorePackDetailFragment.newInstance("StoreDetailFragment");
                return _storePuzzleDetailsFragment;

            case 6:

                return _settingFragment;

            case 7:

               return _infoFragment;

            case 8:

                return _myPhotosFragment;

            case 9:

                return _photoEditorFragment;

            default:

                // The pager never reaches this case itself, because getCount limits positions to 0
                // through 9.
                return new MyPuzzlesFragment();
        }
    }

    @Override
    public int getCount()
    {
        return 10;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so the pager has nothing to restore for these
        // fragments when its state is reloaded.
        return null;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes notifyDataSetChanged rebuild every attached page from getItem, which
        // for position 5 also creates a new store-details fragment.
        return POSITION_NONE;
    }

    public void setUpPuzzleDetailsFragment(PuzzlePackInformation information)
    {
        _puzzleDetailsFragment.updateData(information);
    }

    public void setUpStorePuzzleDetailsFragment(PuzzlePackInformation information)
    {
        _storePuzzleDetailsFragment.updateData(information);
    }

    public void setUpPuzzle(PuzzlePackInformation information, int puzzleIndex)
    {
        _puzzleSetupFragment.updateData(information, puzzleIndex);
    }

    /**
     * Daily puzzles use the same setup fragment as pack puzzles, through its Date overload of
     * updateData.
     */
    public void setUpDailyPuzzle(Date date)
    {
        _puzzleSetupFragment.updateData(date);
    }
}
