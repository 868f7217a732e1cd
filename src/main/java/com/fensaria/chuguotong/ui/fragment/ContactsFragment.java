/*
 * Shows the contacts from ContactManager in a sticky-header list, with a pinyin letter bar for
 * jumping between sections. initView wires the list, the letter bar and the search entry, and
 * registers the fragment as a ContactManager listener. It then posts a first load of all contacts.
 * Each later onChange rebuilds the list through the same prepareContactsList path. That method
 * sorts the entries, lifts call transfer entries to a "#" section at the top, and works out each
 * section's letter and first row. Scroll events keep the letter bar in step with the first visible
 * row, and onDestroyView removes the listener again.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.listener.ChangeListener;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.ui.activity.ContactsDetailActivity;
import com.fensaria.chuguotong.ui.activity.ContactsSearchActivity;
import com.fensaria.chuguotong.ui.adapter.ContactsAdapter;
import com.fensaria.chuguotong.ui.adapter.ContactsSearchAdapter;
import com.fensaria.chuguotong.ui.view.PinYinView;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersListView;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.lanmetec.support.search.SearchCallback;
import com.lanmetec.support.search.SearchService;
import com.lanmetec.support.search.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChangeListener<ContactEntity>,
        StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {
    private StickyListHeadersListView mListView;
    private PinYinView mPinYinView;
    private ProgressBar mProgressBar;
    private ContactsAdapter mAdapter;
    private TextView tvSearch;
    private ImageButton mButton;

    private ContactsSearchAdapter mSearchAdapter;

    /**
     * The adapter maps a letter to the row where its section starts; a negative index means no
     * section has that letter, so the list stays put and false is returned.
     */
    PinYinView.OnLetterSelectedListener mOnLetterSelectedListener = new PinYinView.OnLetterSelectedListener() {
        @Override
        public boolean onLetterSelected(String letter) {
            int idx = mAdapter.getLetterSelection(letter);
            if (idx >= 0) {
                mListView.setSelection(idx);
                return true;
            }
            return false;
        }

    };

    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_contacts_fragment, container, false);
        tvSearch = (TextView) view.findViewById(R.id.tvSearch);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mPinYinView = (PinYinView) view.findViewById(R.id.pinyinView);
        mPinYinView.setOnLetterSelectedListener(mOnLetterSelectedListener);
        view.findViewById(R.id.emptyView).setVisibility(View.GONE);

        this.mListView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        this.mListView.setOnItemClickListener(this);

        this.mListView.setOnHeaderClickListener(this);
        this.mListView.setDividerHeight(0);
        this.mListView.setDrawingListUnderStickyHeader(true);
        this.mListView.setAreHeadersSticky(true);
        this.mListView.setOnScrollListener(onListViewScrollListener);
        // The listener is removed in onDestroyView, so registration follows the view's lifetime
        // rather than the fragment's.
        ContactManager.getInstance(App.getInstance()).addListener(this);
        mAdapter = new ContactsAdapter(baseActivity);
        mListView.setAdapter(mAdapter);

        // Posting defers the first load until the list is attached and the message queue runs; the
        // progress bar is hidden before the full list is read and shown.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                List<ContactEntity> list = ContactManager.getInstance(App.getInstance()).getAll();
                Logger.log(ContactsFragment.class.getSimpleName(), "getData");
                prepareContactsList(list);
            }
        });
        this.mButton = (ImageButton) view.findViewById(R.id.actionbar_contact_nore_btn);
        this.mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenuListener.callback();
            }
        });

        // Tapping the search field opens the separate search activity instead of filtering this
        // list in place.
        view.findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseActivity, ContactsSearchActivity.class));
            }
        });
        return view;
    }

    AbsListView.OnScrollListener onListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Guards getFirstLetter against a position past the data; with an empty adapter (count
            // 0, first item 0) the bar simply selects its first entry.
            if (mAdapter.getCount() <= firstVisibleItem) {
                mPinYinView.setSelection(0);
                return;
            }


            String firstLetter = mAdapter.getFirstLetter(firstVisibleItem);
            mPinYinView.setSelection(firstLetter);
        }
    };

    protected void initData() {
    }

    public void search(String searchkey, boolean isCache) {
        // The callback hops to the UI thread through runOnUiThread, and the contacts are built
        // from the raw result maps before that hop.
        SearchService.getInstance(baseActivity).query(
                searchkey,
                DialFragment.MAX_HITS,
                isCache,
                new SearchCallback() {
                    @Override
                    public void onSearchResult(String name, long taskId, List<Map<String, Object>> results) {
                        final List<ContactEntity> list = ContactManager.getInstance(App.getInstance()).buildHighlightedContacts(results);
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshSearchContactsListView(list);
                            }
                        });
                    }
                }
        );
    }

    private void refreshSearchContactsListView(List<ContactEntity> list){
    }

    TextWatcher onSearchTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Empty text shows the main list again and clears the search adapter when it exists; other
        // text hides the list (INVISIBLE keeps its layout space) and runs a cached search.
        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isEmpty(s.toString())) {
                mListView.setVisibility(View.VISIBLE);
                if (mSearchAdapter != null) {
                    mSearchAdapter.setList(null);
                }
            } else {
                mListView.setVisibility(View.INVISIBLE);
                search(s.toString(), true);
            }
        }
    };

    /**
     * Synchronized because both the posted first load and onChange call it, so two rebuilds of the
     * adapter data never interleave on this fragment.
     */
    private synchronized boolean prepareContactsList(List<ContactEntity> contacts) {
        String contactsSize;
        int contactsSizeInt = contacts == null ? 0 : contacts.size();

        // The contact count is formatted into the search field's text, so it reads 0 when contacts
        // is null.
        contactsSize = getString(R.string.contacts_size, contactsSizeInt);

        tvSearch.setText(contactsSize);

        String transferOn = getString(R.string.call_transfer_on);
        String transferOff = getString(R.string.call_transfer_off);

        // The sort uses ContactEntity's own natural ordering, and it changes the list that was
        // passed in.
        Collections.sort(contacts);

        List<Integer> sectionPositions;

        List<String> sectionLetters;

        List<ContactEntity> transferEntries = new ArrayList();

        // call transfer entries are moved to the top under the "#" section
        for (int i = 0; i < contacts.size(); ++i) {
            ContactEntity entity = contacts.get(i);

            if (transferOff.equals(entity.getLocalname()) || transferOn.equals(entity.getLocalname())) {
                ContactEntity delItem = contacts.remove(i);
                transferEntries.add(delItem);
                // Stepping back after a removal makes the loop re-check the entry that slid into
                // index i; with [A, T, B] and T matching, i goes from 1 back to 0 and then to 1,
                // which is now B.
                i -= 1;
            }

        }

        sectionPositions = new ArrayList<Integer>();
        sectionLetters = new ArrayList<String>();
        if (!transferEntries.isEmpty()) {
            // Transfer entries go back in at the front, so the "#" section always starts at row 0.
            contacts.addAll(0, transferEntries);
            sectionPositions.add(0);
            sectionLetters.add("#");
        }


        // Starting after the transfer entries keeps them out of the letter sections, and only the
        // first row of each letter is recorded; [T, Alice, Amy, Bob] gives positions [0, 1, 3] and
        // letters [#, A, B].
        for (int j = transferEntries.size(); j < contacts.size(); ++j) {
            String letter = String.valueOf(contacts.get(j).getFirstLetter()).toUpperCase();
            if (!sectionLetters.contains(letter)) {
                sectionPositions.add(j);
                sectionLetters.add(letter);
            }
        }

        // sectionLetters and sectionPositions are parallel lists, where index k pairs a letter
        // with the row its section starts at.
        mAdapter.setList(contacts, sectionLetters, sectionPositions);

        // With no sections at all, the letter bar keeps whatever letters it had before.
        if (!sectionLetters.isEmpty()) {
            String[] letters = sectionLetters.toArray(new String[sectionLetters.size()]);
            mPinYinView.setLetters(letters);
            mPinYinView.setSelection(sectionLetters.get(0));
        }
        return true;
    }


    public void onChange(List<ContactEntity> contacts) {
        // The size is read before the rebuild, so a null list here fails at this line.
        Logger.log(getClass().getSimpleName(), "onChange : size: " + contacts.size());
        prepareContactsList(contacts);
    }

    public void onDestroyView() {
        ContactManager.getInstance(App.getInstance()).removeListener(this);
        super.onDestroyView();
    }



    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A header that has just become sticky is made fully opaque, undoing any fade left from
        // its offset.
        header.setAlpha(1);
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // The header fades as it is pushed; an offset of 10 on a 40 px header gives 1 - 10/40
            // = 0.75. setAlpha only exists from Honeycomb on, hence the version check.
            float alpha = 1 - (float)offset/header.getMeasuredHeight();
            header.setAlpha(alpha);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item comes from the list's own getItemAtPosition and is cast to ContactEntity
        // before the detail screen opens.
        ContactEntity contactEntity = (ContactEntity) parent.getItemAtPosition(position);
        ContactsDetailActivity.startContactsDetailActivity(baseActivity, contactEntity);

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }
}
