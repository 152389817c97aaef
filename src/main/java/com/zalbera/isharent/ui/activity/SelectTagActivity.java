/*
 * Lets the user pick up to eight tags from tabs of standard tags fetched from the server, and
 * returns the choice to the caller. Tags passed in the launching intent are parsed into
 * mSelectedTags. A background task then loads the tabs, and TagTabAdapter shows one row per tab,
 * each holding a grid backed by a TagsAdapter. All tag adapters share mSelectedTags and
 * mSelectedCount, so a click in any grid changes the limit for every grid. On finish the list is
 * encoded back into one tag string and set as the result.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.StandardTagTabInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.StandardTagApiService;
import com.zalbera.isharent.ui.widget.JSGridView;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.TagUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.StandardTagTabsResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectTagActivity extends BaseActivity {

    @InjectView(R.id.rv_select_tag)
    RecyclerView mRecyclerView;

    @InjectView(R.id.iv_content_loading)
    ImageView mLoadingAnimView;

    private JSLoadingHelper mLoadingHelper;

    private TagTabAdapter mTagTabAdapter;

    /**
     * Count of selected tags, moved in step with mSelectedTags and compared against
     * MAX_TAG_SELECT_COUNT by both the grid colours and the click handler.
     */
    private int mSelectedCount = 0;

    /**
     * Selected tag names in click order, shared by every TagsAdapter; tags passed in that appear
     * in no tab stay in the list, count toward the limit and are returned.
     */
    private List<String> mSelectedTags = new ArrayList<String>();

    /**
     * Extra key used both for the incoming tag string and for the result intent.
     */
    public static final String PARAM_TAG = "tag";

    private static final int MAX_TAG_SELECT_COUNT = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);
        ButterKnife.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String tag = bundle.getString(PARAM_TAG);
            if (tag != null) {
                // A passed tag string replaces the empty list, and its size seeds the count, so
                // preselected tags already use up part of the limit.
                mSelectedTags = TagUtils.parseTagToList(tag);
                mSelectedCount = mSelectedTags.size();
            }
        }
        // Runs after injection because it uses the injected recycler and loading views.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is paired with the onPause report below so the analytics agent can
        // time this screen.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void finish() {
        // Overriding finish sets the result on every exit through it, including back, so the
        // caller always receives the current selection.
        if (mSelectedTags != null) {
            Intent intent = new Intent();
            intent.putExtra(PARAM_TAG, TagUtils.generateTag(mSelectedTags));
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    private void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTagTabAdapter = new TagTabAdapter();
        mRecyclerView.setAdapter(mTagTabAdapter);
        mLoadingHelper = new JSLoadingHelper(null, mLoadingAnimView);
        // Started only after the adapter and loading helper exist, since the task's callbacks use
        // both.
        new LoadStandardTagsForAddItemTask().execute();
    }

    /**
     * Fetches the tag tabs off the main thread; code and error are written in doInBackground and
     * read in onPostExecute, which AsyncTask runs afterwards on the main thread.
     */
    private class LoadStandardTagsForAddItemTask extends AsyncTask<Void, Void, StandardTagTabsResponse> {

        private int code;
        private String error = null;

        @Override
        protected void onPreExecute() {
            mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
        }

        @Override
        protected StandardTagTabsResponse doInBackground(Void... params) {
            StandardTagApiService standardTagApiService = ApiServiceManager.getInstance().getApiService(StandardTagApiService.class);
            StandardTagTabsResponse response = null;
            try {
                response = standardTagApiService.getStandardTagForAddItem("standard_tag_list_of_add_item");
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            } catch (NullPointerException e) {
                code = 400;
                error = getString(R.string.error_sever_exception);
            }
            return response;
        }

        @Override
        protected void onPostExecute(StandardTagTabsResponse response) {
            // The loading animation stops whether or not the load succeeded.
            mLoadingHelper.stopLoadingOrRefresh();
            if (response != null) {
                List<StandardTagTabInfo> tabInfos = response.getStandardTagTabList();
                mTagTabAdapter.mStandardTagTabs = tabInfos;
                // A fresh array of nulls with one slot per tab drops earlier tag adapters; each
                // slot is filled on that tab's first bind.
                mTagTabAdapter.mTagsAdapters = new TagsAdapter[tabInfos.size()];
                mTagTabAdapter.notifyDataSetChanged();
            } else {
                UiNoticeUtils.notifyErrorInfo(SelectTagActivity.this, error);
            }
        }

    }

    /**
     * Shows one row per tab, caching one TagsAdapter per tab position in mTagsAdapters so
     * selection flags survive when a row view is recycled for another tab.
     */
    public class TagTabAdapter extends RecyclerView.Adapter<TagTabAdapter.ViewHolder> {

        private List<StandardTagTabInfo> mStandardTagTabs;

        private TagsAdapter[] mTagsAdapters;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View tagTabView = getLayoutInflater().inflate(R.layout.select_tag_tab_item, parent, false);
            ViewHolder vh = new ViewHolder(tagTabView);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            StandardTagTabInfo standardTagTabInfo = mStandardTagTabs.get(position);
            holder.mTagTabNameTextView.setText(standardTagTabInfo.getTabName());
            List<String> tags = standardTagTabInfo.getStandardTags();
            // A tab's adapter is built only on its first bind, with flags taken from
            // mSelectedTags: tags [a, b, c] with a and c selected give flags [true, false, true].
            if (mTagsAdapters[position] == null) {
                mTagsAdapters[position] = new TagsAdapter();
                mTagsAdapters[position].mTags = tags;
                mTagsAdapters[position].mIsSelected = new boolean[tags.size()];
                for (int i=0;i<tags.size();i++) {
                    mTagsAdapters[position].mIsSelected[i] = mSelectedTags.contains(tags.get(i));
                }
            }
            holder.mSelectTagGridView.setAdapter(mTagsAdapters[position]);
            // The listener is set again on every bind because a recycled holder may have shown
            // another tab; it sends clicks to this position's adapter.
            holder.mSelectTagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int tagPosition, long id) {
                    mTagsAdapters[position].onItemClick(tagPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until the task delivers the tabs.
            return mStandardTagTabs != null ? mStandardTagTabs.size() : 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.text_tag_tab_name)
            TextView mTagTabNameTextView;

            @InjectView(R.id.gridview_select_tag)
            JSGridView mSelectTagGridView;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

        }

    }

    /**
     * Backs one tab's grid; mIsSelected runs parallel to mTags, index for index.
     */
    public class TagsAdapter extends BaseAdapter {

        private List<String> mTags;

        private boolean[] mIsSelected;

        @Override
        public int getCount() {
            return mTags != null ? mTags.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; otherwise tag_item is inflated, and either way it must be
            // a TextView.
            TextView tagView = (TextView) (convertView != null ? convertView : getLayoutInflater().inflate(R.layout.tag_item, parent, false));
            tagView.setText("#"+mTags.get(position));
            // Selected tags are green; unselected ones are black while more can be picked and
            // light gray once the limit is reached, matching the clicks onItemClick ignores.
            if (mIsSelected[position]) {
                tagView.setTextColor(getResources().getColor(R.color.js_font_green));
            } else {
                if (mSelectedCount < MAX_TAG_SELECT_COUNT) {
                    tagView.setTextColor(getResources().getColor(R.color.js_font_black));
                } else {
                    tagView.setTextColor(getResources().getColor(R.color.js_font_gray_light));
                }
            }
            return tagView;
        }

        /**
         * Toggles a tag unless it is unselected and the limit is reached: with 8 selected, a click
         * on an unselected tag does nothing, while a click on a selected one removes it and drops
         * the count to 7.
         */
        public void onItemClick(int position) {
            if (mSelectedCount < MAX_TAG_SELECT_COUNT || mIsSelected[position]) {
                mIsSelected[position] = !mIsSelected[position];
                if (mIsSelected[position]) {
                    mSelectedTags.add(mTags.get(position));
                    mSelectedCount++;
                } else {
                    // remove drops the first equal entry, so a tag is removed wherever it sits in
                    // the list.
                    mSelectedTags.remove(mTags.get(position));
                    mSelectedCount--;
                }
                // The whole tab list is rebound, because crossing the limit changes the colours in
                // every tab's grid, not only this one.
                mTagTabAdapter.notifyDataSetChanged();
            }
        }
    }

}
