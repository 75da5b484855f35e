/*
 * Shows a grid of daily puzzle dates. The dates depend on whether the all-daily-puzzles purchase
 * is owned. Without it, a buy button is shown and the grid holds today plus the eight days before
 * it. With it, year and month spinners pick a month and the grid lists every day of that month.
 * Spinner positions are stored in default shared preferences and restored in onCreateView. The
 * year must be selected before the month list is rebuilt, and the month before the grid loads.
 * Touch flags make sure that only user-started selections save a position and reload the grid.
 */
package com.mitarix.jigsawone.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.adapters.DailyPuzzlesAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DailyPuzzleFragment extends Fragment
{
    private Spinner _yearSpinner;
    private Spinner _monthSpinner;
    private GridView _gridView;
    private LinearLayout _dateSelector;
    private int _defaultYear = -1; // 0 = 2017 | 1 = 2018 | 2 = 2019 ...
    private int _defaultMonth = -1; // show the month the user last was browsing
    /**
     * Purchase state, read in onCreateView and again in toggleYearMonthControlVisibility.
     * loadGridAdapter chooses between its two date lists from this value.
     */
    private boolean _unlocked;
    /**
     * Maps a zero-based month index to its English long name. It is filled once in the constructor
     * and used to build the month spinner list.
     */
    private Map<Integer,String> _monthsMap;
    Button _buyButton;
    /**
     * These flags are set on a touch-down on their spinner and cleared by the next selection
     * callback. A selection made in code by setSelection or setAdapter, with no touch before it,
     * does not save a preference or reload the grid.
     */
    private boolean _enableYearValueSave;
    private boolean _enableMonthValueSave;

    public DailyPuzzleFragment()
    {
        _monthsMap = new HashMap<>();
        // getDisplayNames returns name to index. The loop flips it so index 0 gives January and
        // index 11 gives December, which matches the spinner positions.
        Map<String, Integer> months = Calendar.getInstance().getDisplayNames(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        for(Map.Entry<String, Integer> entry: months.entrySet()) {
            _monthsMap.put(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final StoreManager storeManager = StoreManager.getStoreManagerInstance(getActivity());
        // This first read decides nothing visible yet. toggleYearMonthControlVisibility reads the
        // purchase again before the controls are shown.
        _unlocked = storeManager.isPurchased(Constants.AllDailyPuzzlesKey);
        loadDefaultYearAndMonth();
        View rootView = inflater.inflate(R.layout.daily_puzzles_fragment, container, false);
        _dateSelector = rootView.findViewById(R.id.date_selector);
        _gridView = rootView.findViewById(R.id.pack_grid);
        _yearSpinner = rootView.findViewById(R.id.year_spinner);
        _monthSpinner = rootView.findViewById(R.id.month_spinner);
        _buyButton = rootView.findViewById(R.id.all_daily_puzzles_button);
        _buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(storeManager != null)
                {
                    // Only the result of makePurchase is logged. Nothing in this handler changes
                    // the controls or reloads the grid.
                    Log.i("ALL Puzzle purchase", String.valueOf(storeManager.makePurchase(getActivity(), Constants.AllDailyPuzzlesKey)));
                }
            }
        });

        List<String> yearSpinnerList = new ArrayList<>();

        // Years run from 2017 to the current year inclusive, oldest first. Position 0 is always
        // 2017, which is what the stored year position relies on.
        for (int i = 2017; i <= Calendar.getInstance().get(Calendar.YEAR); i++)
        {
            yearSpinnerList.add( Integer.toString(i));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_1, yearSpinnerList);
        _yearSpinner.setAdapter(yearAdapter);
        // The listeners are attached before setSelection. Because no touch has happened yet, the
        // selection callback this may trigger does not save anything.
        initYearSpinner();

        // A stored position past the end of the list is ignored, for example a saved month later
        // than the current month in the current year. The year is selected first, so the month
        // list is built for it.
        if ( _defaultYear < _yearSpinner.getAdapter().getCount())
        {
            _yearSpinner.setSelection(_defaultYear);
        }

        // The month list depends on the selected year. In the current year it only reaches the
        // current month, so it is built after the year selection is restored and before the stored
        // month position is compared with its size.
        populateMonthSpinner();
        initMonthSpinner();

        if ( _defaultMonth < _monthSpinner.getAdapter().getCount())
        {
            _monthSpinner.setSelection(_defaultMonth);
        }
        toggleYearMonthControlVisibility();
        loadGridAdapter();

        return rootView;
    }

    private void toggleYearMonthControlVisibility()
    {
        StoreManager storeManager = StoreManager.getStoreManagerInstance(getActivity());
        _unlocked = storeManager.isPurchased(Constants.AllDailyPuzzlesKey);
        if (_unlocked)
        {
            _buyButton.setVisibility(View.GONE);
            _yearSpinner.setVisibility(View.VISIBLE);
            _monthSpinner.setVisibility(View.VISIBLE);
        }
        else
        {
            _buyButton.setVisibility(View.VISIBLE);
            _yearSpinner.setVisibility(View.GONE);
            _monthSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the date list for the grid and gives it to a new DailyPuzzlesAdapter, which replaces
     * any earlier one.
     */
    private void loadGridAdapter()
    {
        ArrayList<Date> dates = new ArrayList<>(10);
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        try
        {
            if(_unlocked)
            {
                // Spinner position 2 with year "2019" gives "01-3-2019". The dd-MM-yyyy formatter
                // reads this as 1 March 2019 at midnight.
                String firstOfMonth = "01-" + (_monthSpinner.getSelectedItemPosition() + 1) + "-" + _yearSpinner.getSelectedItem().toString();
                Date date = formatter.parse(firstOfMonth);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                int thisMonth = cal.get(Calendar.MONTH);
                // The calendar steps one day at a time until the month changes. For March this
                // adds 31 dates, for February 2019 it adds 28.
                while ( thisMonth == cal.get(Calendar.MONTH) )
                {
                    dates.add(cal.getTime());
                    cal.add(Calendar.DAY_OF_MONTH,1);
                }
            }
            else
            {
                //only the last 9 puzzles are free
                Calendar cal = Calendar.getInstance();
                // Counting starts at the current moment and goes backwards. If today is the 10th,
                // the list holds the 10th down to the 2nd, newest first.
                for ( int i = 0; i < 9; i++)
                {
                    dates.add(cal.getTime());
                    cal.add(Calendar.DAY_OF_MONTH,-1);
                }
            }
        }
        catch (Exception e)
        {
        }

        // If building the list throws, the catch above swallows the exception. The adapter then
        // gets whatever dates were added before the failure, possibly none.
        DailyPuzzlesAdapter dailyPuzzlesAdapter = new DailyPuzzlesAdapter(getActivity(), dates);
        _gridView.setAdapter(dailyPuzzlesAdapter);
    }

    private  void loadDefaultYearAndMonth()
    {
        //load the spinner year/month selections
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When nothing is stored, both default to position 0, which means 2017 and January.
        _defaultYear = (settings.getInt(Constants.DefaultSpinnerYearKey, 0));
        _defaultMonth = (settings.getInt(Constants.DefaultSpinnerMonthKey, 0));
    }

    private void initYearSpinner()
    {
        _yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Choosing a year rebuilds the month list first, then stores the year position and
                // reloads the grid. The grid reads whatever month position the new month adapter
                // has.
                if (_enableYearValueSave)
                {
                    _enableYearValueSave = false;
                    populateMonthSpinner();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(Constants.DefaultSpinnerYearKey, position);
                    editor.apply();
                    loadGridAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        _yearSpinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    _enableYearValueSave = true;
                }
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });
    }

    private void initMonthSpinner()
    {
        // Works like the year listener but does not rebuild anything: it stores the month position
        // and reloads the grid.
        _monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                if(_enableMonthValueSave)
                {
                    _enableMonthValueSave = false;
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(Constants.DefaultSpinnerMonthKey, i);
                    editor.apply();
                    loadGridAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        _monthSpinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    _enableMonthValueSave = true;
                }
                return false;
            }
        });
    }

    /**
     * Needs the year spinner to already have a selected item, because the year is parsed from its
     * text. Calling this before the year adapter is set would fail.
     */
    private void populateMonthSpinner()
    {
        _monthSpinner.setAdapter(null);
        List<String> monthSpinnerList = new ArrayList<>();
        int selectedYear  = Integer.parseInt(_yearSpinner.getSelectedItem().toString());
        int currentYear  = Calendar.getInstance().get(Calendar.YEAR);

        // Current Year
        if ( selectedYear == currentYear)
        {
            // Calendar.MONTH is zero-based. With a current month index of 4, the loop adds January
            // to May, five entries.
            int currentMonth  = Calendar.getInstance().get(Calendar.MONTH);
            for(int i = 0; i <= currentMonth; i++)
            {
                monthSpinnerList.add(_monthsMap.get(i));
            }
        }
        else
        {
            //All Months
            for(int i = 0; i < 12; i++)
            {
                monthSpinnerList.add(_monthsMap.get(i));
            }
        }

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_1, monthSpinnerList );
        _monthSpinner.setAdapter(monthAdapter);
    }
}
