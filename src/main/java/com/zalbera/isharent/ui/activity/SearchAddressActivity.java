/*
 * Each edit of the keyword field calls searchSuggestions, which replaces mQuery and starts an
 * asynchronous POI search with this activity as its listener. onPoiSearched fills
 * SuggestionAdapter only when the answer belongs to the current mQuery. The right menu button, a
 * suggestion tap and the keyboard search action all end in returnKeyword, which checks the text,
 * sets the result and finishes.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalbera.isharent.R;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search for AddAddressActivity. While the user types, matching places are listed from a
 * POI keyword search. Picking a place returns its name as the keyword; the search button or the
 * keyboard's search key returns the typed text. The result is RESULT_OK with
 * PARAM_SEARCH_ADDRESS_KEYWORD, which AddAddressActivity searches again to centre its map.
 */
public class SearchAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Read by the caller from the result intent; its value is trimmed and has passed the
     * StringUtils.isBlank check in returnKeyword.
     */
    public static final String PARAM_SEARCH_ADDRESS_KEYWORD = "search_address_keyword";

    /**
     * Suggestions fetched per keyword.
     */
    private static final int SUGGESTION_PAGE_SIZE = 20;

    /**
     * Right menu position of the search button.
     */
    private static final int MENU_SEARCH = 0;

    EditText mKeywordEditText;
    ListView mSuggestionListView;

    /**
     * Holds the rows under the field; a blank keyword empties it and each accepted search answer
     * refills it.
     */
    private SuggestionAdapter mSuggestionAdapter;

    /**
     * The latest query sent. Answers to older queries are dropped, so a slow earlier search
     * cannot overwrite a newer one.
     */
    private PoiSearch.Query mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        setTitle(R.string.title_search_address);
        mKeywordEditText = (EditText) findViewById(R.id.edit_search_address_keyword);
        mSuggestionListView = (ListView) findViewById(R.id.list_search_address_suggestion);
        // Must follow the findViewById calls, because initViews sets listeners and the adapter on
        // these fields.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        // There is a single right menu item, so its position is 0, which is what MENU_SEARCH
        // matches.
        setRightMenuTextResources(new int[]{R.string.action_search});
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View view, int position) {
                if (position == MENU_SEARCH) {
                    // The raw field text is passed on; returnKeyword trims it and rejects blank
                    // input.
                    returnKeyword(mKeywordEditText.getText().toString());
                }
            }
        });

        mSuggestionAdapter = new SuggestionAdapter();
        mSuggestionListView.setAdapter(mSuggestionAdapter);
        mSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter only holds PoiItem objects, so the cast holds; the place title, not
                // its address, becomes the keyword.
                PoiItem poiItem = (PoiItem) mSuggestionAdapter.getItem(position);
                returnKeyword(poiItem.getTitle());
            }
        });

        mKeywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, deletions included, so each keystroke starts a new
                // search, while a field cleared to blank just empties the list.
                searchSuggestions(s.toString());
            }
        });

        mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key-down; Enter key-up and
                // other actions return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    returnKeyword(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts a keyword search for the suggestion list. A blank keyword clears the list instead.
     */
    private void searchSuggestions(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            // With mQuery null, an answer still in flight fails the equals check in onPoiSearched
            // and cannot refill the emptied list.
            mQuery = null;
            mSuggestionAdapter.setPoiItems(null);
            return;
        }
        // A fresh Query object per keystroke; this is the object onPoiSearched compares each
        // answer against.
        mQuery = new PoiSearch.Query(keyword.trim(), "", "");
        mQuery.setPageSize(SUGGESTION_PAGE_SIZE);
        // Only the first page of up to SUGGESTION_PAGE_SIZE places is requested; no later page is
        // ever fetched.
        mQuery.setPageNum(0);

        // Earlier searches are not cancelled; their answers are dropped when they arrive.
        PoiSearch poiSearch = new PoiSearch(this, mQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Finishes with the keyword for the caller. A blank keyword only shows an error and keeps the
     * screen open.
     */
    private void returnKeyword(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            // Returning without finish keeps the screen and the typed text for another try.
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.please_input_search_keyword));
            return;
        }
        Intent data = new Intent();
        data.putExtra(PARAM_SEARCH_ADDRESS_KEYWORD, keyword.trim());
        // The caller sees RESULT_OK only here; leaving by back sets no result, so the caller gets
        // the default canceled result.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // 0 means success.
        if (code != 0) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_network));
            return;
        }
        // A null result, a result without a query, or the answer to an older query (say "pa"
        // arriving after "park" was sent) all leave the list as it is.
        if (poiResult == null || poiResult.getQuery() == null || !poiResult.getQuery().equals(mQuery)) {
            return;
        }
        // The answer may hold fewer than SUGGESTION_PAGE_SIZE places; setPoiItems also takes null
        // and then shows an empty list.
        mSuggestionAdapter.setPoiItems(poiResult.getPois());
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int code) {

    }

    /**
     * One row per place: its name and its address. Reuses the suggestion row of
     * AddAddressActivity with the selection mark hidden.
     */
    private class SuggestionAdapter extends BaseAdapter {

        private final List<PoiItem> mPoiItems = new ArrayList<>();

        void setPoiItems(List<PoiItem> poiItems) {
            // Cleared first so each answer replaces the rows rather than adding to them.
            mPoiItems.clear();
            if (poiItems != null) {
                mPoiItems.addAll(poiItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPoiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mPoiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as id, so ids change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The status icon is hidden only when a row is inflated; recycled rows come from
                // this same adapter and already have it hidden.
                convertView = getLayoutInflater().inflate(R.layout.add_address_suggestion_item, parent, false);
                convertView.findViewById(R.id.img_add_address_suggestion_item_status_icon).setVisibility(View.GONE);
            }
            TextView titleTextView = (TextView) convertView.findViewById(R.id.text_add_address_suggestion_item_title);
            TextView addressTextView = (TextView) convertView.findViewById(R.id.text_add_address_suggestion_item_address);
            PoiItem poiItem = mPoiItems.get(position);
            titleTextView.setText(poiItem.getTitle());
            addressTextView.setText(poiItem.getSnippet());
            return convertView;
        }
    }
}
