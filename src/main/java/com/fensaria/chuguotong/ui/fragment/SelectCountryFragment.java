/*
 * Shows the countries from CallDataRequest.countries sorted and grouped under sticky letter
 * headers, with a letter index bar beside the list. initView copies the list, and
 * prepareCountryList sorts the copy, works out where each first letter starts and hands both to
 * the adapter and the PinYinView. A tap on a letter jumps the list, scrolling moves the letter
 * highlight, and a tap on a row passes that country to the listener set by setListener.
 * fragmentType is only passed on to the search screen.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.ui.activity.CountrySearchActivity;
import com.fensaria.chuguotong.ui.adapter.selectCountryAdapter;
import com.fensaria.chuguotong.ui.view.PinYinView;
import com.fensaria.chuguotong.ui.view.countrypicker.CountryPickListener;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersListView;
import com.fensaria.chuguotong.vo.entity.CountryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCountryFragment extends BaseFragment implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {
    /**
     * Sent as the fragmentType extra to CountrySearchActivity; it stays 0 unless setFragmentType
     * is called before the search is opened.
     */
    private int fragmentType = 0;
    private selectCountryAdapter mAdapter;
    private StickyListHeadersListView mListView;
    private PinYinView mPinYinView;
    private TextView tvSearch;

    private CountryPickListener listener;
    /**
     * The fragment's own copy of the country list. The adapter is given this same list, so the row
     * positions in onItemClick index into it.
     */
    private List<CountryInfo> selectedCountriesList = new ArrayList<>();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_country_fragment, container, false);
        tvSearch = (TextView) view.findViewById(R.id.tvSearch);
        mPinYinView = (PinYinView) view.findViewById(R.id.selectcountrypinyinView);
        mPinYinView.setOnLetterSelectedListener(mOnLetterSelectedListener);
        view.findViewById(R.id.selectcountryemptyView).setVisibility(View.GONE);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.selectcountrylistView);
        mListView.setOnItemClickListener(this);
        mListView.setOnHeaderClickListener(this);
        mListView.setDividerHeight(0);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setOnScrollListener(onListViewScrollListener);
        mAdapter = new selectCountryAdapter(baseActivity);
        mListView.setAdapter(mAdapter);

        view.findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(baseActivity, CountrySearchActivity.class).putExtra("fragmentType", fragmentType));
            }
        });
        // Clearing before addAll stops a rebuilt view from appending the countries a second time,
        // and sorting this copy leaves CallDataRequest.countries in its original order.
        selectedCountriesList.clear();
        selectedCountriesList.addAll(CallDataRequest.countries);
        prepareCountryList(selectedCountriesList);
        return view;
    }

    /**
     * Without a listener, row taps do nothing.
     */
    public void setListener(CountryPickListener listener) {
        this.listener = listener;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    @Override
    protected void initData() {

    }

    /**
     * Sorts the list in place and records where each new uppercase first letter starts. For sorted
     * first letters A, A, B, D it gives letters [A, B, D] and positions [0, 2, 3]. It always
     * returns true.
     */
    private synchronized boolean prepareCountryList(List<CountryInfo> countries) {
        // The search hint shows the country count, e.g. 0 for an empty list.
        String countrySize = getString(R.string.countrys_size, (countries == null ? 0 : countries.size()));
        tvSearch.setHint(countrySize);
        Collections.sort(countries);
        List<Integer> letterPositions = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            String letter = String.valueOf(countries.get(i).getFirstLetter()).toUpperCase();
            // Only the first row seen for each letter is recorded as that letter's start.
            if (!letters.contains(letter)) {
                letterPositions.add(i);
                letters.add(letter);
            }
        }

        mAdapter.setList(countries, letters, letterPositions);
        // With an empty list, the index bar keeps its previous letters and no selection is set.
        if (!letters.isEmpty()) {
            String[] letterArray = letters.toArray(new String[letters.size()]);
            mPinYinView.setLetters(letterArray);
            mPinYinView.setSelection(letters.get(0));
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A newly stuck header starts fully opaque, undoing any fade left from the previous
        // offset.
        header.setAlpha(1.0f);
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // View.setAlpha exists only from Honeycomb on. The header fades as it is pushed: an offset
        // of 20 on an 80 px tall header gives alpha 0.75.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            CountryInfo data = selectedCountriesList.get(position);
            listener.onCountrySelected(data);
        }

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    /**
     * Jumps the list to the first row of the tapped letter. A negative index from the adapter
     * means the letter has no rows, and then false is returned without scrolling.
     */
    PinYinView.OnLetterSelectedListener mOnLetterSelectedListener = new PinYinView.OnLetterSelectedListener() {
        @Override
        public boolean onLetterSelected(String letter) {
            boolean result = false;
            int index = mAdapter.getLetterSelection(letter);
            if (index >= 0) {
                mListView.setSelection(index);
                result = true;
            }
            return result;
        }
    };
    AbsListView.OnScrollListener onListViewScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // When the first visible position is past the adapter's rows, for example 0 on an
            // empty adapter, the index bar selects position 0; otherwise it highlights the letter
            // of the top row.
            if (mAdapter.getCount() <= firstVisibleItem) {
                mPinYinView.setSelection(0);
            } else {
                String word = mAdapter.getFirstLetter(firstVisibleItem);
                mPinYinView.setSelection(word);
            }
        }

    };
}
