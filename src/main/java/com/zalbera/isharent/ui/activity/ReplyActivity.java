/*
 * Shows the replies of one thread in a list and lets a logged-in user post, quote-reply, copy and
 * delete replies, reporting the new reply count back as the activity result. onCreate reads the
 * thread id, type and scroll flag from the intent extras, and builds the views and starts the
 * first load only when extras were supplied. Loading, adding and deleting each run in an AsyncTask
 * whose onPostExecute updates the shared adapter, offset and reply target on the main thread.
 * mStartPosition is reset to the adapter's data count after each load, local append or delete, so
 * the next page starts where local data ends.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ReplyAdapter;
import com.zalbera.isharent.entity.ReplyInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ReplyApiService;
import com.zalbera.isharent.ui.widget.JSCommentEditText;
import com.zalbera.isharent.util.KeyBoardUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AddReplyResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ReplyListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReplyActivity extends BaseActivity {

    /**
     * Offset of the first page; LoadFeedReplyTask compares mStartPosition against it to choose
     * between replacing and appending the list.
     */
    private static final int DEFAULT_START_POSITION = 0;

    /**
     * Number of replies asked for in each list request.
     */
    private static final int SIZE_GET_REPLY_PER_TIME = 1000;

    public static final String PARAM_THREAD_ID = "thread_id";

    public static final String PARAM_THREAD_TYPE = "thread_type";

    public static final String PARAM_NEED_SCROLL_TO_BOTTOM = "need_scroll_to_bottom";

    /**
     * Result extra carrying the adapter's total reply count, set after every successful add or
     * delete.
     */
    public static final String PARAM_REPLY_COUNT = "reply_count";

    @InjectView(R.id.rv_sc_reply)
    RecyclerView mRecyclerView;

    @InjectView(R.id.view_rv_cover)
    View mRecyclerViewCoverView;

    @InjectView(R.id.edit_reply_contents)
    JSCommentEditText mReplyContentsEditText;

    @InjectView(R.id.img_btn_reply_send)
    ImageButton mSendImageButton;

    /**
     * Boxed so that null marks a launch without extras; getLong yields 0 for a missing key, so
     * with any extras present this is never null.
     */
    private Long mThreadId;

    /**
     * Selects the screen title in initViews.
     */
    private String mThreadType;

    /**
     * Offset sent with the next list request, kept equal to the number of loaded replies by
     * updateStartPosition.
     */
    private int mStartPosition = DEFAULT_START_POSITION;

    /**
     * Set by loadData and cleared in LoadFeedReplyTask.onPostExecute, so at most one load task
     * runs at a time.
     */
    private boolean mIsDataLoading = false;

    /**
     * When true, each successful load jumps to the last item, later pages included.
     */
    private boolean mIsNeedScrollToBottom = false;

    private ReplyAdapter mReplyAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * Shared by AddReplyTask and DeleteReplyTask: each creates it in onPreExecute and dismisses it
     * in onPostExecute.
     */
    private Dialog mProgressDialog;

    /**
     * Target of a quoted reply, sent with the new reply; null means a plain comment. Together with
     * the name it drives the text prefix and the hint.
     */
    private Long mReplyToUserId;

    private String mReplyToUserName;

    @OnClick(R.id.img_btn_reply_send)
    public void onSendClick(){

        // Guests are sent to the login screen and nothing is posted.
        if(UserService.getInstance(this).isLogin()){
            String comment = mReplyContentsEditText.getText().toString();
            if(StringUtils.isNotBlank(comment)){
                // Both must be set to add the prefix; e.g. with a target name N, the text becomes
                // the reply_who string formatted with N followed by the typed text.
                if(mReplyToUserId != null && mReplyToUserName != null){
                    comment = getString(R.string.reply_who,mReplyToUserName) + comment;
                }
                // The request runs off the main thread, and its outcome is handled in
                // AddReplyTask.onPostExecute.
                new AddReplyTask().execute(comment);
            } else {
                UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_please_input_comment_contents));
            }
        } else {
            Intent gotoLoginActivityIntent = new Intent(this, LoginActivity.class);
            startActivity(gotoLoginActivityIntent);
        }
    }

    @OnClick(R.id.view_rv_cover)
    public void onViewPagerCoverClick(){
        // Passing false hides the cover, keyboard and focus but keeps the draft and the reply
        // target.
        deactivateAddReplyEdit(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        ButterKnife.inject(this);

        // Extras can be null when the activity is started without any, leaving every field at its
        // default.
        Bundle param = getIntent().getExtras();
        if(param != null){
            mThreadId = param.getLong(PARAM_THREAD_ID);
            mThreadType = param.getString(PARAM_THREAD_TYPE);
            mIsNeedScrollToBottom = param.getBoolean(PARAM_NEED_SCROLL_TO_BOTTOM, false);
        }

        // With no extras the views are never set up and no data is loaded.
        if(mThreadId != null){
            initViews();
        }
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

    private void initViews(){

        // Only these two thread types set a specific title; any other type keeps the default one.
        switch(mThreadType){
            case "special":
                setTitle(R.string.label_sc_comment);
                break;
            case "onlineActivity":
                setTitle(R.string.label_activity_comment);
                break;
            default:
        }

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mReplyAdapter = new ReplyAdapter();
        // Tapping someone else's reply offers reply or copy, tapping one's own adds delete, and
        // tapping an avatar opens a profile.
        mReplyAdapter.setOnReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onOthersReplyClick(final Long toUserId, final String toUserName, final String replyContents) {
                // items: 0 reply, 1 copy
                new MaterialDialog.Builder(ReplyActivity.this)
                        .items(R.array.others_comment_operation)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which is the index into others_comment_operation: 0 starts a
                                // quote-reply, 1 copies the reply text.
                                switch (which) {
                                    case 0:
                                        // Quoting needs a login; otherwise the login screen opens
                                        // and the current reply target stays as it was.
                                        if(UserService.getInstance(ReplyActivity.this).isLogin()){
                                            mReplyToUserId = toUserId;
                                            mReplyToUserName = toUserName;
                                            activateAddReplyEdit();
                                        } else {
                                            Intent gotoLoginActivityIntent = new Intent(ReplyActivity.this, LoginActivity.class);
                                            startActivity(gotoLoginActivityIntent);
                                        }
                                        break;
                                    case 1:
                                        // Puts the plain reply text on the system clipboard, then
                                        // shows a confirmation.
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(replyContents);
                                        UiNoticeUtils.notifySuccessInfo(ReplyActivity.this, getString(R.string.copied));
                                        break;
                                    default:
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onOwnReplyClick(final Long postId, final String replyContents) {
                // items: 0 reply, 1 copy, 2 delete
                new MaterialDialog.Builder(ReplyActivity.this)
                        .items(R.array.own_comment_operation)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which indexes own_comment_operation: 0 reply, 1 copy, 2 delete.
                                switch (which) {
                                    case 0:
                                        // Quotes the local user, taking the id and nickname from
                                        // the stored user info; unlike the other branch there is
                                        // no login check.
                                        UserInfo localUser = UserService.getInstance(ReplyActivity.this).getLocalUserInfo();
                                        mReplyToUserId = localUser.getUserId();
                                        mReplyToUserName = localUser.getNickname();
                                        activateAddReplyEdit();
                                        break;
                                    case 1:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(replyContents);
                                        UiNoticeUtils.notifySuccessInfo(ReplyActivity.this, getString(R.string.copied));
                                        break;
                                    // Delete asks for confirmation first; only the positive button
                                    // starts DeleteReplyTask with the reply's post id.
                                    case 2:
                                        new MaterialDialog.Builder(ReplyActivity.this)
                                                .content(R.string.question_delete_this_comment)
                                                .positiveText(R.string.action_delete)
                                                .negativeText(R.string.action_wrongly_tap)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        super.onPositive(dialog);
                                                        new DeleteReplyTask().execute(postId);
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        // The negative button only closes the dialog, so
                                                        // nothing is deleted.
                                                        super.onNegative(dialog);
                                                    }
                                                })
                                        .show();
                                        break;
                                    default:
                                }
                            }
                        })
                        .show();

            }

            @Override
            public void onAvatarClick(Long userId, String nickname) {
                // The current user's avatar opens their own detail screen, and anyone else's opens
                // that user's profile with id and nickname.
                if(UserService.getInstance(ReplyActivity.this).isSelf(userId)){
                    MyDetailActivity.show(ReplyActivity.this, 0);
                } else {
                    UserDetailActivity.show(ReplyActivity.this, userId, nickname);
                }
            }
        });
        mRecyclerView.setAdapter(mReplyAdapter);
        // Scroll-based paging: when scrolling stops with the last item visible and the adapter
        // reports more, the next page loads. A new drag closes the editor.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        int currentLastItem = mLayoutManager.findLastVisibleItemPosition();
                        int totalItemCount = mReplyAdapter.getItemCount();
                        // e.g. 20 items with position 19 visible: 19 >= 19, so a load starts if
                        // isHasMore is true; loadData drops the call if a load is already running.
                        if(currentLastItem >= totalItemCount - 1 && mReplyAdapter.isHasMore()){
                            loadData();
                        }
                    } else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                        deactivateAddReplyEdit(false);
                    }

                }
            });

        // Send starts disabled, and afterTextChanged toggles it on every edit.
        mSendImageButton.setEnabled(false);
        mReplyContentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a space, enables the button; onSendClick still rejects blank
                // text with an error notice.
                if (s.length() > 0) {
                    mSendImageButton.setEnabled(true);
                } else {
                    mSendImageButton.setEnabled(false);
                }
            }
        });
        // The cover is visible only while the editor has focus, so a tap on it reaches
        // onViewPagerCoverClick and closes the editor.
        mReplyContentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mRecyclerViewCoverView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerViewCoverView.setVisibility(View.GONE);
                }
            }
        });
        // The editor's back key closes the keyboard and focus without clearing the draft.
        mReplyContentsEditText.setOnBackClickListener(new JSCommentEditText.OnBackClickListener() {
            @Override
            public void onBackClick() {
                deactivateAddReplyEdit(false);
            }
        });

        // The first load runs with mStartPosition at 0, so it replaces the adapter's list.
        loadData();

    }

    private void loadData(){
        // A call made while a load runs is dropped, not queued.
        if(!mIsDataLoading){
            mIsDataLoading = true;
            new LoadFeedReplyTask().execute();
        }
    }

    /**
     * Shows the cover, focuses the editor, and sets the hint from the reply target before the
     * keyboard opens.
     */
    public void activateAddReplyEdit(){
        mRecyclerViewCoverView.setVisibility(View.VISIBLE);
        mReplyContentsEditText.requestFocus();
        // With no usable target name the generic add-comment hint is shown.
        if(mReplyToUserName != null && StringUtils.isNotBlank(mReplyToUserName)){
            mReplyContentsEditText.setHint(getString(R.string.reply_who,mReplyToUserName));
        } else {
            mReplyContentsEditText.setHint(getString(R.string.add_comment));
        }
        // The keyboard is opened by a post delayed 200 ms rather than straight away.
        mReplyContentsEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.openKeyboard(mReplyContentsEditText, ReplyActivity.this);
            }
        }, 200);

    }

    /**
     * needReset true, used after a successful send, also drops the reply target, clears the text
     * and restores the tap-to-reply hint; false only hides the cover, keyboard and focus.
     */
    public void deactivateAddReplyEdit(boolean needReset){
        mRecyclerViewCoverView.setVisibility(View.GONE);
        if(needReset){
            mReplyToUserId = null;
            mReplyToUserName = null;
            mReplyContentsEditText.setText("");
            mReplyContentsEditText.setHint(getString(R.string.tap_to_reply));
        }
        KeyBoardUtils.closeKeyboard(mReplyContentsEditText,this);
        mReplyContentsEditText.clearFocus();

    }

    /**
     * When all pages are loaded it adds the posted reply locally instead of reloading, and moves
     * the offset. Otherwise the reply arrives with a later page. It raises the total by one and
     * updates the result for the caller.
     */
    private void addReply(ReplyInfo newReplyInfo){
        // Creates an empty list when no load has filled one yet, so the append below has a target.
        if(mReplyAdapter.getReplyInfoList() == null){
            mReplyAdapter.setReplyInfoList(new ArrayList<ReplyInfo>());
        }
        boolean appendLocally = !mReplyAdapter.isHasMore();
        if(appendLocally){
            mReplyAdapter.getReplyInfoList().add(newReplyInfo);
            mReplyAdapter.notifyDataSetChanged();
        }
        mReplyAdapter.setTotalReplyCount(mReplyAdapter.getTotalReplyCount() + 1);
        if(appendLocally){
            // Scrolls to the last adapter item, then moves the offset to the new data count; e.g.
            // 10 loaded replies become 11, so the next request starts at 11.
            mRecyclerView.smoothScrollToPosition(mReplyAdapter.getItemCount() -1);
            updateStartPosition();
        }
        setReplyCountChangedResult();
    }

    private void deleteReply(Long postId){
        // A negative position means the reply is not in the loaded list, and then nothing changes
        // locally.
        int position = mReplyAdapter.getPositionByReplyId(postId);
        if(position >= 0){
            mReplyAdapter.removeReplyInfoAt(position);
            // If this removed the last loaded reply and no pages remain, the row at that position
            // is refreshed instead of removed; otherwise it is removed with the animated
            // notification.
            if (mReplyAdapter.getDataCount() == 0 && !mReplyAdapter.isHasMore()) {
                mReplyAdapter.notifyItemChanged(position);
            } else {
                mReplyAdapter.notifyItemRemoved(position);
            }
            mReplyAdapter.setTotalReplyCount(mReplyAdapter.getTotalReplyCount() - 1);
            // The offset drops with the data count; e.g. 11 loaded replies become 10, so the next
            // request starts at 10.
            updateStartPosition();
            setReplyCountChangedResult();
        }
    }

    private void updateStartPosition(){
        // Uses the number of loaded replies (getDataCount), not getItemCount, as the offset.
        mStartPosition = mReplyAdapter.getDataCount();
    }

    private void setReplyCountChangedResult(){
        // Returns RESULT_OK with the current total under PARAM_REPLY_COUNT. It is called after
        // each add or delete, so the last call sets what the caller receives.
        Intent data = new Intent();
        data.putExtra(PARAM_REPLY_COUNT, mReplyAdapter.getTotalReplyCount());
        setResult(RESULT_OK, data);
    }

    /**
     * Fetches one page starting at mStartPosition and merges it into the adapter on the main
     * thread.
     */
    private class LoadFeedReplyTask extends AsyncTask<Void, Void, ReplyListResponse> {

        /**
         * Written in doInBackground and read in onPostExecute; on a JSClientException they come
         * from the exception and the returned response stays null.
         */
        private int code;
        private String error;

        @Override
        protected ReplyListResponse doInBackground(Void... params) {

            ReplyListResponse resp = null;
            ReplyApiService replyApiService = ApiServiceManager.getInstance().getApiService(ReplyApiService.class);
            try {
                resp = replyApiService.getReplyList(mThreadId, mStartPosition, SIZE_GET_REPLY_PER_TIME, false);
                code = resp.getCode();
                error = resp.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(ReplyListResponse replyListResponse) {
            // Cleared first, so a later scroll can start a load again even after a failure.
            mIsDataLoading = false;
            // Success needs both code 200 and a response; a 200 with a null list leaves the
            // adapter untouched and shows no error.
            if(code == 200 && replyListResponse != null){

                List<ReplyInfo> replyInfoList = replyListResponse.getReplyInfoList();
                if(replyInfoList != null){
                    // At offset 0 the page replaces the list; at any other offset it is appended
                    // to the existing one.
                    if(mStartPosition == DEFAULT_START_POSITION){
                        mReplyAdapter.setReplyInfoList(replyListResponse.getReplyInfoList());
                    } else {
                        mReplyAdapter.getReplyInfoList().addAll(replyListResponse.getReplyInfoList());
                    }
                    mReplyAdapter.setTotalReplyCount(replyListResponse.getThread().getReplyCount());
                    // hasMore compares the loaded count with the server total; e.g. 1000 loaded of
                    // 1500 gives true, and 1500 of 1500 gives false.
                    mReplyAdapter.setHasMore(mReplyAdapter.getDataCount() < mReplyAdapter.getTotalReplyCount() ? true:false);
                    mReplyAdapter.notifyDataSetChanged();
                    if(mIsNeedScrollToBottom){
                        mRecyclerView.scrollToPosition(mReplyAdapter.getItemCount() - 1);
                    }
                    // The offset moves only after the merge, so it counts the page just added.
                    updateStartPosition();
                }

            } else {
                UiNoticeUtils.notifyErrorInfo(ReplyActivity.this, error);
            }
        }
    }

    /**
     * Posts params[0] as the reply text together with the current reply target while a progress
     * dialog covers the request.
     */
    private class AddReplyTask extends AsyncTask<String, Void, AddReplyResponse> {

        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mProgressDialog = UiNoticeUtils.notifyLoading(ReplyActivity.this, getString(R.string.sending), true);
        }

        @Override
        protected AddReplyResponse doInBackground(String... params) {
            AddReplyResponse resp = null;
            ReplyApiService replyApiService = ApiServiceManager.getInstance().getApiService(ReplyApiService.class);
            try {
                // mReplyToUserId is read on the worker thread and is null for a plain comment.
                resp = replyApiService.addReply(mThreadId, params[0], mReplyToUserId);
                code = resp.getCode();
                error = resp.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(AddReplyResponse addReplyResponse) {
            // The dialog closes before the result is checked, so it closes on failure too.
            mProgressDialog.dismiss();
            if(code == 200){

                UiNoticeUtils.notifySuccessInfo(ReplyActivity.this, getString(R.string.comment_succeed));

                // The reply from the server gets the local user's info attached before it goes
                // into the list.
                ReplyInfo replyInfo = addReplyResponse.getReplyInfo();
                replyInfo.setUser(UserService.getInstance(ReplyActivity.this).getLocalUserInfo());

                addReply(replyInfo);

                // On success the target id is cleared here, and deactivateAddReplyEdit(true)
                // clears it again along with the name and text; on failure the draft and target
                // stay for a resend.
                mReplyToUserId = null;
                deactivateAddReplyEdit(true);

            } else {
                UiNoticeUtils.notifyErrorInfo(ReplyActivity.this, error);
            }
        }
    }

    /**
     * Deletes one reply by id. replyId is kept in a field because onPostExecute needs it to remove
     * the row.
     */
    private class DeleteReplyTask extends AsyncTask<Long, Void, BasicResponse> {

        private int code;
        private String error;
        private Long replyId;

        @Override
        protected void onPreExecute() {
            mProgressDialog = UiNoticeUtils.notifyLoading(ReplyActivity.this, getString(R.string.deleting), true);
        }

        @Override
        protected BasicResponse doInBackground(Long... params) {

            // Taken from the execute argument, which is the post id chosen in the confirm dialog.
            replyId = params[0];
            BasicResponse resp = null;
            ReplyApiService replyApiService = ApiServiceManager.getInstance().getApiService(ReplyApiService.class);

            try {
                resp = replyApiService.deleteReply(mThreadId, replyId);
                code = resp.getCode();
                error = resp.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(BasicResponse response) {
            // The dialog closes before the result is checked, so it closes on failure too.
            mProgressDialog.dismiss();
            if(code == 200){
                UiNoticeUtils.notifySuccessInfo(ReplyActivity.this, getString(R.string.deleted));
                // The row is removed locally only after the server reports success, which also
                // updates the total, offset and result.
                deleteReply(replyId);
            } else {
                UiNoticeUtils.notifyErrorInfo(ReplyActivity.this, error);
            }
        }
    }



}
