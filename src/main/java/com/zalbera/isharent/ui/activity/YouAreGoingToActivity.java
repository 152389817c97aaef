/*
 * Shows a list of tags, passed in the launching intent, as a grid and opens STagActivity for the
 * tapped tag. onCreate binds the grid, reads the parcelable tag list under PARAM_TAG_LIST, and
 * then initViews builds the adapter and the click handler.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.YouAreGoingToAdapter;
import com.zalbera.isharent.entity.HomeTagInfo;

import java.util.ArrayList;

public class YouAreGoingToActivity extends BaseActivity {
    private ArrayList<HomeTagInfo.Tag> mTagList;

    public static final String PARAM_TAG_LIST = "tag_list";

    @InjectView(R.id.gv_you_are_going_to)
    GridView mGvYouAreGoingTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_are_going_to);
        ButterKnife.inject(this);
        ButterKnife.inject(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // Without extras mTagList stays null, but initViews still runs.
            mTagList = bundle.getParcelableArrayList(PARAM_TAG_LIST);
        }
        initViews();
    }

    private void initViews() {
        // The count argument falls back to 0 when there is no list.
        final YouAreGoingToAdapter youAreGoingToAdapter = new YouAreGoingToAdapter(mTagList, mTagList != null? mTagList.size() :0);
        mGvYouAreGoingTo.setAdapter(youAreGoingToAdapter);
        mGvYouAreGoingTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(YouAreGoingToActivity.this, STagActivity.class);
                // The clicked tag comes back from the adapter by grid position, and its tag string
                // is passed under "stag_name".
                intent.putExtra("stag_name", ((HomeTagInfo.Tag)youAreGoingToAdapter.getItem(position)).getTag());
                startActivity(intent);
            }
        });
    }
}
