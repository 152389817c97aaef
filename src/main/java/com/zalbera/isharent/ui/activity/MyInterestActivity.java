/*
 * Lets the user mark interests on nine tag views and returns the saved result to the caller.
 * onCreate reads an interest string from the launching Intent and parses it with TagUtils into
 * mSelectedInterests. initViews then selects each tag whose text is in that list, or creates an
 * empty list, and installs a completion menu item. Each tag click flips the view's selected state
 * and adds or removes its text, keeping the list in step with the views. The menu item runs
 * UpdateUserInterestTask, which sends the list as one tag string. On success it hands the server's
 * interest value back as a RESULT_OK extra and finishes.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiCallAsyncTask;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.TagUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的兴趣页面
 */
public class MyInterestActivity extends BaseActivity {
    /**
     * Key for both the incoming extra and the result extra set in onSuccess.
     */
    public static final String PARAM_INTEREST = "interest";

    /**
     * Texts of the selected tags. Entries from the incoming string that match no tag view stay in
     * the list and are sent again on save.
     */
    private List<String> mSelectedInterests;

    @InjectViews({R.id.tv_tag_skill_study, R.id.tv_tag_make_up_or_dressing, R.id.tv_tag_sport_outdoor,
            R.id.tv_tag_smart_electronic, R.id.tv_tag_video_entertainment, R.id.tv_tag_video_game,
            R.id.tv_tag_traveling, R.id.tv_tag_reading, R.id.tv_tag_delicious_food})
    TextView[] mTagTextViews;

    @OnClick({R.id.tv_tag_skill_study, R.id.tv_tag_make_up_or_dressing, R.id.tv_tag_sport_outdoor,
            R.id.tv_tag_smart_electronic, R.id.tv_tag_video_entertainment, R.id.tv_tag_video_game,
            R.id.tv_tag_traveling, R.id.tv_tag_reading, R.id.tv_tag_delicious_food})
    public void onTagClick(TextView tagTextView) {
        // Toggles first so that isSelected reports the new state. An unselected tag becomes
        // selected and its text is added; a selected one is deselected and its text removed.
        toggleSelectStatus(tagTextView);
        if (tagTextView.isSelected())
            this.mSelectedInterests.add(tagTextView.getText().toString());
        else
            this.mSelectedInterests.remove(tagTextView.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_interest);
        ButterKnife.inject(this);

        // 从其他页面传来的参数
        Bundle bundle = this.getIntent().getExtras();
        // With no extras, or no interest key, the list stays null here and initViews replaces it
        // with an empty list.
        if (bundle != null) {
            String interest = bundle.getString(PARAM_INTEREST);
            if (interest != null) {
                this.mSelectedInterests = TagUtils.parseTagToList(interest);
            }
        }

        initViews();
    }

    private void initViews() {
        if (this.mSelectedInterests != null) {
            for (TextView tv : this.mTagTextViews) {
                if (this.mSelectedInterests.contains(tv.getText().toString())) {
                    toggleSelectStatus(tv);
                }
            }
        } else {
            this.mSelectedInterests = new ArrayList<String>();
        }

        int[] textMenuResIds = { R.string.action_complete };
        setRightMenuTextResources(textMenuResIds);
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View v, int which) {
                if (which == 0)
                    new UpdateUserInterestTask(MyInterestActivity.this, true).execute();
            }
        });
    }

    private class UpdateUserInterestTask extends ApiCallAsyncTask<UserApiService, UserInfoResponse> {
        protected UpdateUserInterestTask(Context ctx, boolean openDialog) {
            super(ctx, openDialog);
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected BasicResponse callApi() throws JSClientException {
            // Serializes the list as it stands when the task runs, not as it stood when the menu
            // was tapped.
            String interest = TagUtils.generateTag(mSelectedInterests);
            return api.updateUserInterest(interest, null);
        }

        @Override
        protected void onSuccess(UserInfoResponse userInfoResponse) {
            Intent data = new Intent();
            // The result carries the interest string returned by the server, not the local list.
            data.putExtra(PARAM_INTEREST, userInfoResponse.getUserInfo().getInterest());
            MyInterestActivity.this.setResult(Activity.RESULT_OK, data);
            MyInterestActivity.this.finish();
        }

        @Override
        protected void onFail(int code, String error) {

        }
    }

    private void toggleSelectStatus(TextView tagTextView) {
        tagTextView.setSelected(! tagTextView.isSelected());
    }
}
