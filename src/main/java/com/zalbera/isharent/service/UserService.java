package com.zalbera.isharent.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.zalbera.isharent.entity.UnreadMessageCountInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.LocalUserInfoSyncEvent;
import com.zalbera.isharent.event.UserUnreadMessageEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.vo.NewNoticeResponse;
import com.zalbera.isharent.vo.UserInfoResponse;

import de.greenrobot.event.EventBus;

/**
 * Process-wide singleton; the context, the cached user and the access token handed to
 * ApiServiceManager are static and shared by every caller.
 */
public class UserService {
    private static final String TAG = "UserService";
    private static UserService mInstance;

    private static Context mContext;
    private static UserInfo mUserInfo;

    /**
     * Only the first call stores the context; later calls return the existing instance and ignore
     * their argument, so pass an application context from the start.
     */
    public static UserService getInstance(Context appContext){
        if(mInstance==null){
            mInstance = new UserService();
            mContext = appContext;
        }
        return mInstance;
    }

    /**
     * Lazily rebuilds the cached user from SharedPreferences on first use; stays null while no
     * access token is stored.
     */
    public UserInfo getLocalUserInfo(){
        if(null==mUserInfo){
            setUpLocalUserInfo();
        }
        return mUserInfo;
    }

    /**
     * Login state is defined only by a cached or stored user, which in turn depends on the stored
     * access token key.
     */
    public boolean isLogin(){
        return getLocalUserInfo() != null;
    }

    /**
     * The access token key is the marker of a stored login; without it nothing is loaded and the
     * cache stays null. Missing numeric keys read as 0, missing strings as null. Only these fields
     * are persisted, so counts like favourites or follows stay null until a detail sync.
     */
    public void setUpLocalUserInfo(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_file_name_local_user_info",Context.MODE_PRIVATE);
        if(sharedPreferences.contains("sp_key_user_access_token")){
            mUserInfo = new UserInfo();
            Long userId = sharedPreferences.getLong("sp_key_user_id",0L);
            String username = sharedPreferences.getString("sp_key_user_name",null);
            String nickname = sharedPreferences.getString("sp_key_user_nickname",null);
            String accessToken = sharedPreferences.getString("sp_key_user_access_token",null);
            String avatar = sharedPreferences.getString("sp_key_user_avatar",null);
            String signature = sharedPreferences.getString("sp_key_user_signature",null);
            int creditScore = sharedPreferences.getInt("sp_key_user_credit_score",0);
            int itemCount = sharedPreferences.getInt("sp_key_user_item_count",0);
            String interest =  sharedPreferences.getString("sp_key_user_interest",null);
            int allowNearbyRequestPush = sharedPreferences.getInt("sp_key_user_allow_nearby_request_push", 0);
            int allowSameInterestRequestPush = sharedPreferences.getInt("sp_key_user_allow_same_interest_request_push", 0);
            mUserInfo.setUserId(userId);
            mUserInfo.setUsername(username);
            mUserInfo.setNickname(nickname);
            mUserInfo.setAccessToken(accessToken);
            mUserInfo.setAvatar(avatar);
            mUserInfo.setSignature(signature);
            mUserInfo.setCreditScore(creditScore);
            mUserInfo.setItemCount(itemCount);
            mUserInfo.setInterest(interest);
            mUserInfo.setAllowNearbyRequestPush(allowNearbyRequestPush);
            mUserInfo.setAllowSameInterestRequestPush(allowSameInterestRequestPush);
            // Restores the token on the API client so requests made after a restart are
            // authenticated.
            ApiServiceManager.getInstance().setAccessToken(accessToken);
        }
    }

    /**
     * Static, but reads mContext, so getInstance must have run first. The given object replaces
     * the cache by reference. Null string fields are skipped, leaving any earlier stored value in
     * place; null integers are stored as 0.
     */
    public static void saveLocalUserInfo(UserInfo userInfo){
        mUserInfo = userInfo;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_file_name_local_user_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(userInfo.getUserId()!=null){
            editor.putLong("sp_key_user_id",userInfo.getUserId());
        }

        if(userInfo.getUsername()!=null){
            editor.putString("sp_key_user_name",userInfo.getUsername());
        }

        if(userInfo.getNickname()!=null){
            editor.putString("sp_key_user_nickname",userInfo.getNickname());
        }

        if(userInfo.getAccessToken()!=null){
            editor.putString("sp_key_user_access_token",userInfo.getAccessToken());
        }

        if(userInfo.getAvatar()!=null){
            editor.putString("sp_key_user_avatar",userInfo.getAvatar());
        }

        if(userInfo.getSignature()!=null){
            editor.putString("sp_key_user_signature",userInfo.getSignature());
        }

        editor.putInt("sp_key_user_item_count", userInfo.getItemCount()!=null?userInfo.getItemCount():0);
        editor.putInt("sp_key_user_credit_score",userInfo.getCreditScore()!=null?userInfo.getCreditScore():0);

        if(userInfo.getInterest() != null){
            editor.putString("sp_key_user_interest", userInfo.getInterest());
        }

        editor.putInt("sp_key_user_allow_nearby_request_push", userInfo.getAllowNearbyRequestPush()!=null?userInfo.getAllowNearbyRequestPush():0);
        editor.putInt("sp_key_user_allow_same_interest_request_push", userInfo.getAllowSameInterestRequestPush()!=null?userInfo.getAllowSameInterestRequestPush():0);
        // The API client takes the token from this object whether or not it was written to
        // storage.
        ApiServiceManager.getInstance().setAccessToken(userInfo.getAccessToken());
        // apply() writes to disk asynchronously; the in-memory cache is already current.
        editor.apply();
    }

    /**
     * Unlike saveLocalUserInfo, never touches the user id or access token, so login state
     * survives. Passing null to putString removes that key, so null fields here clear stored
     * values. With no cached user only storage is updated.
     */
    public void updateLocalUserInfo(UserInfo userInfo){

        if(mUserInfo!=null){
            mUserInfo.setNickname(userInfo.getNickname());
            mUserInfo.setSignature(userInfo.getSignature());
            mUserInfo.setItemCount(userInfo.getItemCount());
            mUserInfo.setFavCount(userInfo.getFavCount());
            mUserInfo.setAddressCount(userInfo.getAddressCount());
            mUserInfo.setAvatar(userInfo.getAvatar());

            mUserInfo.setCreditScore(userInfo.getCreditScore());
            mUserInfo.setDefaultAddress(userInfo.getDefaultAddress());
            mUserInfo.setFollowCount(userInfo.getFollowCount());
            mUserInfo.setFollowedCount(userInfo.getFollowedCount());
            mUserInfo.setHasIDCertification(userInfo.getHasIDCertification());
            mUserInfo.setReceivedCommentCount(userInfo.getReceivedCommentCount());
            mUserInfo.setSex(userInfo.getSex());

            mUserInfo.setInterest(userInfo.getInterest());
            mUserInfo.setAllowNearbyRequestPush(userInfo.getAllowNearbyRequestPush());
            mUserInfo.setAllowSameInterestRequestPush(userInfo.getAllowSameInterestRequestPush());
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_file_name_local_user_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("sp_key_user_nickname",userInfo.getNickname());

        editor.putString("sp_key_user_avatar",userInfo.getAvatar());

        editor.putString("sp_key_user_signature",userInfo.getSignature());

        editor.putInt("sp_key_user_credit_score",userInfo.getCreditScore() != null ? userInfo.getCreditScore() : 0);
        editor.putInt("sp_key_user_item_count", userInfo.getItemCount() != null ? userInfo.getItemCount() : 0);
        editor.putString("sp_key_user_interest", userInfo.getInterest());

        editor.putInt("sp_key_user_allow_nearby_request_push", userInfo.getAllowNearbyRequestPush()!=null?userInfo.getAllowNearbyRequestPush():0);
        editor.putInt("sp_key_user_allow_same_interest_request_push", userInfo.getAllowSameInterestRequestPush()!=null?userInfo.getAllowSameInterestRequestPush():0);
        editor.apply();
    }

    /**
     * Memory only; the location is not persisted and is null again after the cache is rebuilt from
     * storage.
     */
    public void updateLocalUserLocation(Double longitude,Double latitude){
        if(mUserInfo!=null){
            mUserInfo.setLongitude(longitude);
            mUserInfo.setLatitude(latitude);
        }
    }

    public void updateLocalUserNickName(String nickName){
        if(mUserInfo!=null){
            mUserInfo.setNickname(nickName);
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_file_name_local_user_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sp_key_user_nickname",nickName);
        editor.apply();
    }

    public void updateLocalUserAvatar(String avatarUrl){
        if(mUserInfo!=null){
            mUserInfo.setAvatar(avatarUrl);
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_file_name_local_user_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sp_key_user_avatar",avatarUrl);
        editor.apply();
    }

    public void updateLocalUserSignature(String signature){
        if(mUserInfo!=null){
            mUserInfo.setSignature(signature);
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("sp_file_name_local_user_info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sp_key_user_signature",signature);
        editor.apply();
    }

    /**
     * Blocking network call; run it off the main thread. Saving must precede the sync event
     * because the event reads the cached user.
     */
    public UserInfo login(String mobile,String password) throws JSClientException {
        //登录
        UserInfoResponse response = ApiServiceManager.getInstance().getApiService(UserApiService.class).login(mobile, password);
        //与服务器数据同步
        //保存接口返回的用户数据
        UserService.saveLocalUserInfo(response.getUserInfo());
        //发布同步用户数据事件
        sendUserInfoSyncEvent();

        //连接聊天服务器
        IMService imService = IMService.getInstance();
        imService.init(mContext);
        imService.connect(mContext);

        // Tags the push installation with the user id so pushes can target this user; the save
        // runs in the background and the callback only logs.
        final AVInstallation installation = AVInstallation.getCurrentInstallation();
        // The returned user must carry a non-null id or this throws after the user is already
        // saved locally.
        installation.put("userId", response.getUserInfo().getUserId().toString());
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    Log.e(TAG, "register LeanCloud failed", e);
                    return;
                }
                Log.i(TAG, "register LeanCloud success，installid：" + AVInstallation.getCurrentInstallation().getInstallationId());
            }
        });

        return response.getUserInfo();
    }

    /**
     * Same post-login sequence as login: persist, post the event, connect chat, tag the
     * installation.
     */
    public UserInfo registerAndLogin(String phoneNumber,String nickname,String avatarUrl,String password,Integer sex) throws JSClientException {
        UserInfoResponse response = ApiServiceManager.getInstance().getApiService(UserApiService.class).register(phoneNumber,nickname,avatarUrl,password,sex);
        //保存到本地变量和SP保存
        UserService.saveLocalUserInfo(response.getUserInfo());

        //发布同步用户数据事件
        sendUserInfoSyncEvent();


        IMService imService = IMService.getInstance();
        imService.init(mContext);
        imService.connect(mContext);

        final AVInstallation installation = AVInstallation.getCurrentInstallation();
        installation.put("userId", response.getUserInfo().getUserId().toString());
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    Log.e(TAG, "register LeanCloud failed", e);
                    return;
                }
                Log.i(TAG, "register LeanCloud success，installid：" + AVInstallation.getCurrentInstallation().getInstallationId());
            }
        });

        return response.getUserInfo();
    }

    /**
     * Requires a cached user: its location is read directly and sent with the update.
     */
    public UserInfo updateUserInfo(String nickname,String avatarUrl,String signature,Integer sex) throws JSClientException{
        UserInfoResponse response = ApiServiceManager.getInstance().getApiService(UserApiService.class).updateUserInfo(nickname,avatarUrl,mUserInfo.getLongitude(),mUserInfo.getLatitude(),signature,sex);
        updateLocalUserInfo(response.getUserInfo());
        return response.getUserInfo();
    }

    /**
     * Sticky so subscribers that register later still receive the latest snapshot. Posts nothing
     * when no user is cached.
     */
    public void sendUserInfoSyncEvent(){
        UserInfo userInfo = getLocalUserInfo();
        if (userInfo != null) {
            LocalUserInfoSyncEvent userEvent = new LocalUserInfoSyncEvent();
            userEvent.setNickname(userInfo.getNickname());
            userEvent.setSignature(userInfo.getSignature());
            userEvent.setItemCount(userInfo.getItemCount());
            userEvent.setFavCount(userInfo.getFavCount());
            userEvent.setAddressCount(userInfo.getAddressCount());
            userEvent.setAvatar(userInfo.getAvatar());

            userEvent.setCreditScore(userInfo.getCreditScore());
            userEvent.setFollowCount(userInfo.getFollowCount());
            userEvent.setFollowedCount(userInfo.getFollowedCount());
            userEvent.setHasIDCertification(userInfo.getHasIDCertification());
            userEvent.setReceivedCommentCount(userInfo.getReceivedCommentCount());
            userEvent.setSex(userInfo.getSex());
            userEvent.setInterest(userInfo.getInterest());
            userEvent.setAllowNearbyRequestPush(userInfo.getAllowNearbyRequestPush());
            userEvent.setAllowSameInterestRequestPush(userInfo.getAllowSameInterestRequestPush());
            EventBus.getDefault().postSticky(userEvent);
        }
    }


    /**
     * Blocking; returns quietly when logged out, on a null response or on a client error, leaving
     * the cache unchanged.
     */
    public void syncUserDetailInfo(){
        UserInfo localUserInfo = getLocalUserInfo();
        if (localUserInfo != null) {
            try {
                //与服务器同步用户详情
                UserInfoResponse userInfoResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).getUserDetail(localUserInfo.getUserId());
                if (userInfoResponse != null) {
                    UserInfo userResponeInfo = userInfoResponse.getUserInfo();
                    if (userResponeInfo != null) {
                        //更新本地缓存
                        updateLocalUserInfo(userResponeInfo);
                        //发布同步事件
                        sendUserInfoSyncEvent();
                    }
                }
            } catch (JSClientException e) {
                Log.e(TAG, "同步用户信息时发生异常", e);
            }
        }
    }

    /**
     * Runs the detail sync and the unread fetch on the pool thread; does nothing when logged out.
     */
    public void syncUserInfoAndNewNotice(){
        if(isLogin()){
            ThreadPool.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG,"sync user info and new notice info");
                        //同步用户信息
                        syncUserDetailInfo();

                        //获取新消息
                        NewNoticeResponse newNoticeResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).getNewNotice();
                        UnreadMessageCountInfo unReadMessageCount = newNoticeResponse.getUnreadMessageCountInfo();
                        // Order count combines both roles, e.g. 2 unread as owner plus 3 as renter
                        // gives 5.
                        int rentUnreadOrderCount = unReadMessageCount.getUnreadOrderAsOwner() + unReadMessageCount.getUnreadOrderAsRenter();
                        //更新本地文件中缓存的未读通知
                        SPUtils.put(mContext, "sp_file_name_local_user_info", "sp_key_unread_notice", unReadMessageCount.getUnreadCommonNotice());
                        SPUtils.put(mContext,"sp_file_name_local_user_info","sp_key_unread_order",rentUnreadOrderCount);

                        //发布未读消息总数更新事件
                        UserUnreadMessageEvent event = new UserUnreadMessageEvent();
                        event.setUnreadNoticeCount(unReadMessageCount.getUnreadCommonNotice());
                        event.setUnreadOrderCount(rentUnreadOrderCount);
                        // The chat count is read from IMService at posting time, not from the
                        // notice response.
                        event.setUnreadChatMessageCount(IMService.getInstance().getUnreadChatMessageTotal());
                        EventBus.getDefault().postSticky(event);
                    }catch (JSClientException e){
                        Log.e(TAG,"Sync user new notice count error：",e);
                    }
                }
            });
        }
    }

    /**
     * For a user obtained elsewhere; same sequence as login and registration. The user id must be
     * non-null.
     */
    public void onUserLogin(UserInfo userInfo){
        //保存到本地变量和SP保存
        UserService.saveLocalUserInfo(userInfo);
        //发布同步用户数据事件
        sendUserInfoSyncEvent();
        //连接聊天服务器
        IMService imService = IMService.getInstance();
        imService.init(mContext);
        imService.connect(mContext);

        final AVInstallation installation = AVInstallation.getCurrentInstallation();
        installation.put("userId",userInfo.getUserId().toString());
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    Log.e(TAG, "register LeanCloud failed", e);
                    return;
                }
                Log.i(TAG, "register LeanCloud success，installid：" + AVInstallation.getCurrentInstallation().getInstallationId());
            }
        });
    }

    /**
     * Clears the whole user info file, including the unread counts, then drops the cache and the
     * client token so isLogin turns false.
     */
    public void logout(){
        //清除SharedPreference
        SharedPreferences sp = mContext.getSharedPreferences("sp_file_name_local_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();

        //清除本地变量
        mUserInfo = null;
        ApiServiceManager.getInstance().setAccessToken(null);

        //断开聊天服务
        IMService.getInstance().close();

        //清除事件
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Asynchronous; the local copy changes only when the server replies with code 200, and client
     * errors are only printed.
     */
    public void acceptNearByRequest(final int acceptNearbyRequest){
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfoResponse userInfoResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).setAllowNearbyRequestPush(acceptNearbyRequest);
                    if(userInfoResponse.getCode() == 200){
                        updateLocalUserInfo(userInfoResponse.getUserInfo());
                    }
                } catch (JSClientException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as acceptNearByRequest for the same-interest flag.
     */
    public void acceptSameInterestRequest(final int acceptSameInterestRequest){
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfoResponse userInfoResponse = ApiServiceManager.getInstance().getApiService(UserApiService.class).setAllowSameInterestRequestPush(acceptSameInterestRequest);
                    if(userInfoResponse.getCode() == 200){
                        updateLocalUserInfo(userInfoResponse.getUserInfo());
                    }
                } catch (JSClientException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null-safe; equals compares the Long values, where == would compare boxed references.
     */
    public boolean isSelf(Long userId){
        UserInfo userInfo = getLocalUserInfo();
        return userId != null && userInfo != null && userId.equals(userInfo.getUserId());
    }
}
