/*
 * Lets the user pick interest tags and a borrow-request preference, sends them to the server and
 * closes on success. Tapping a tag flips its selected state and keeps a list of selected tag texts
 * in step; opening the screen also records in per-user preferences that the user has reached it.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiCallAsyncTask;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.TagUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectInterestActivity extends AppCompatActivity {

    @InjectView(R.id.check_box_accept_receiving_request_borrow_info)
    CheckBox mCbAcceptReceiving;

    /**
     * Texts of the currently selected tags, in the order they were picked; created in initViews.
     */
    private List<String> mSelectedInterests;

    @OnClick({R.id.tv_tag_skill_study, R.id.tv_tag_make_up_or_dressing, R.id.tv_tag_delicious_food,
            R.id.tv_tag_sport_outdoor, R.id.tv_tag_reading, R.id.tv_tag_traveling,
            R.id.tv_tag_video_game, R.id.tv_tag_smart_electronic, R.id.tv_tag_video_entertainment})
    public void onTagClick(TextView tagTextView) {
        toggleSelectStatus(tagTextView);
        // Checks the state after toggling: a newly selected tag adds its text, a deselected one
        // removes one matching entry.
        if (tagTextView.isSelected()) {
            mSelectedInterests.add(tagTextView.getText().toString());
        } else {
            mSelectedInterests.remove(tagTextView.getText().toString());
        }
    }

    @OnClick(R.id.btn_complete)
    public void onCompleteClick() {
        new UpdateUserInterestTask(this, true).execute();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_interest);
        ButterKnife.inject(this);
        initViews();
    }

    private void initViews() {
        // The list must exist before any tag click can add to it.
        mSelectedInterests = new ArrayList<>();
        //记录当前用户已进入过兴趣选择
        UserInfo localUser = UserService.getInstance(this).getLocalUserInfo();
        // The preference file name includes the user id, so the visited flag is kept per user.
        SPUtils.put(this, "sp_file_name_user_action_data_id_" + localUser.getUserId(),
                "sp_key_interest_selected", true);
    }
    private void toggleSelectStatus(TextView tagTextView) {
        tagTextView.setSelected(!tagTextView.isSelected());
    }

    private class UpdateUserInterestTask extends ApiCallAsyncTask<UserApiService, UserInfoResponse> {

        protected UpdateUserInterestTask(Context ctx, boolean openDialog) {
            super(ctx, openDialog);
        }

        @Override
        protected void onPrepare() {
            //暂时不做任何处理
        }

        @Override
        protected BasicResponse callApi() throws JSClientException {
            String interest = TagUtils.generateTag(mSelectedInterests);
            // Sends the check box state as 1 when checked and 0 otherwise, along with the selected
            // tags joined by TagUtils.
            int acceptReceiving = mCbAcceptReceiving.isChecked() ? 1 : 0;
            return api.updateUserInterest(interest, acceptReceiving);
        }

        @Override
        protected void onSuccess(UserInfoResponse userInfoResponse) {
            // Closes only on success; on failure the screen stays open with the selections kept.
            finish();
        }

        @Override
        protected void onFail(int code, String error) {
            //暂时不做任何处理
        }
    }
}
