/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.entity.ExtendData;
import com.zalbera.isharent.entity.ItemCommentInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.vo.AddressInfoResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.CheckMobileResponse;
import com.zalbera.isharent.vo.SearchUserResponse;
import com.zalbera.isharent.vo.UserCommentResponse;
import com.zalbera.isharent.vo.UserDetailResponse;
import com.zalbera.isharent.vo.UserInfoListResponse;
import com.zalbera.isharent.vo.UserInfoResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paths of UserApiService: check codes, sign-up, log-in, passwords, profile, settings, addresses,
 * user detail, search and received comments (/new_notice.do belongs to NoticeHandlers).
 */
public class UserHandlers {
    /** A check code is good for ten minutes. */
    private static final long CHECK_CODE_TTL_MS = 10 * 60 * 1000L;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_ADDRESSES = 20;

    public static void register(BackendServer server) {
        server.register("/user/check_mobile.do", req -> checkMobile(req, false));
        server.register("/user/check_mobile_by_phonecall.do", req -> checkMobile(req, true));
        server.register("/user/validate_mobile.do", req -> validate(req, false));
        server.register("/user/validate_mobile_for_reset_password.do", req -> validate(req, true));
        server.register("/user/register_user.do", UserHandlers::registerUser);
        server.register("/user/login.do", UserHandlers::login);
        server.register("/user/reset_password.do", UserHandlers::resetPassword);
        server.register("/user/change_password.do", UserHandlers::changePassword);
        server.register("/user/update_info.do", UserHandlers::updateInfo);
        server.register("/user/update_interest.do", UserHandlers::updateInterest);
        server.register("/user/settings/allow_same_interest_request_push/set.do", req -> {
            Store.User u = req.store.user(req.me());
            u.info.setAllowSameInterestRequestPush(req.integer("value", 0) != 0 ? 1 : 0);
            return self(req.store, u);
        });
        server.register("/user/settings/allow_nearby_request_push/set.do", req -> {
            Store.User u = req.store.user(req.me());
            u.info.setAllowNearbyRequestPush(req.integer("value", 0) != 0 ? 1 : 0);
            return self(req.store, u);
        });
        server.register("/user/user_info.do", UserHandlers::userInfoList);
        server.register("/user/add_address.do", UserHandlers::addAddress);
        server.register("/user/get_addresses.do", req -> {
            AddressInfoResponse r = new AddressInfoResponse();
            List<AddressInfo> list = new ArrayList<AddressInfo>();
            for (AddressInfo a : req.store.addressesOf(req.me())) {
                list.add(Store.copy(a));
            }
            r.setAddressInfoList(list);
            return r;
        });
        server.register("/user/delete_address.do", UserHandlers::deleteAddress);
        server.register("/user/set_default_address.do", UserHandlers::setDefaultAddress);
        server.register("/user/search_by_nickname.do", UserHandlers::searchUser);
        server.register("/user/detail.do", UserHandlers::detail);
        server.register("/user/get_comments.do", UserHandlers::receivedComments);
    }

    // ------------------------------------------------------------------ check codes

    private static String mobile(Req req) throws ApiError {
        String mobile = req.str("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw ApiError.bad("请输入正确的手机号");
        }
        return mobile;
    }

    private static Object checkMobile(Req req, boolean byPhoneCall) throws ApiError {
        Store.CheckCode c = req.store.newCheckCode(mobile(req), byPhoneCall);
        CheckMobileResponse r = new CheckMobileResponse();
        r.setCodeId(c.id);
        return r;
    }

    /** Checks mobile, mobile_check_code and mobile_check_code_id against the last code made. */
    private static Object validate(Req req, boolean forReset) throws ApiError {
        String mobile = mobile(req);
        Store.CheckCode c = req.store.checkCodes.get(mobile);
        String code = req.str("mobile_check_code");
        String codeId = req.str("mobile_check_code_id");
        if (c == null || code == null || !c.code.equals(code) || (codeId != null && !c.id.equals(codeId))) {
            throw ApiError.bad("验证码错误");
        }
        if (System.currentTimeMillis() - c.createTime.getTime() > CHECK_CODE_TTL_MS) {
            throw ApiError.bad("验证码已过期，请重新获取");
        }
        boolean registered = req.store.userByMobile(mobile) != null;
        if (forReset && !registered) {
            throw ApiError.bad("该手机号尚未注册");
        }
        if (!forReset && registered) {
            throw ApiError.bad("该手机号已注册，请直接登录");
        }
        c.validated = true;
        return new BasicResponse();
    }

    /** The validated check code of the mobile, used up; 400 when the mobile was not validated. */
    private static void useValidation(Req req, String mobile) throws ApiError {
        Store.CheckCode c = req.store.checkCodes.get(mobile);
        if (c == null || !c.validated) {
            throw ApiError.bad("请先验证手机号");
        }
        req.store.checkCodes.remove(mobile);
    }

    // ------------------------------------------------------------------ accounts

    private static String password(Req req, String name) throws ApiError {
        String p = req.params.get(name);
        if (p == null || p.length() < MIN_PASSWORD_LENGTH) {
            throw ApiError.bad("密码不能少于6位");
        }
        return p;
    }

    /** The user's own profile with a fresh access token. */
    private static UserInfoResponse loggedIn(Store store, Store.User u) throws ApiError {
        UserInfoResponse r = self(store, u);
        r.getUserInfo().setAccessToken(store.newToken(u.info.getUserId()));
        return r;
    }

    private static UserInfoResponse self(Store store, Store.User u) throws ApiError {
        UserInfoResponse r = new UserInfoResponse();
        r.setUserInfo(store.selfView(u.info.getUserId()));
        return r;
    }

    private static Object registerUser(Req req) throws ApiError {
        String mobile = mobile(req);
        if (req.store.userByMobile(mobile) != null) {
            throw ApiError.bad("该手机号已注册，请直接登录");
        }
        String nickname = req.str("nickname");
        if (nickname == null) {
            throw ApiError.bad("请填写昵称");
        }
        String password = password(req, "password");
        useValidation(req, mobile);
        Store.User u = new Store.User();
        u.mobile = mobile;
        u.password = password;
        UserInfo info = new UserInfo();
        info.setUserId(req.store.nextId("user"));
        info.setUsername(mobile);
        info.setNickname(nickname);
        info.setAvatar(req.str("avatar"));
        info.setSex(req.integer("sex"));
        info.setCreditScore(100);
        info.setAvailableCreditScore(100);
        info.setHasIDCertification(false);
        info.setAllowNearbyRequestPush(1);
        info.setAllowSameInterestRequestPush(1);
        u.info = info;
        req.store.users.put(info.getUserId(), u);
        return loggedIn(req.store, u);
    }

    private static Object login(Req req) throws ApiError {
        String username = req.str("username");
        String password = req.params.get("password");
        Store.User u = username == null ? null : req.store.userByMobile(username);
        if (u == null || password == null || !u.password.equals(password)) {
            throw ApiError.bad("手机号或密码错误");
        }
        return loggedIn(req.store, u);
    }

    private static Object resetPassword(Req req) throws ApiError {
        String mobile = mobile(req);
        Store.User u = req.store.userByMobile(mobile);
        if (u == null) {
            throw ApiError.bad("该手机号尚未注册");
        }
        String password = password(req, "new_password");
        useValidation(req, mobile);
        u.password = password;
        return loggedIn(req.store, u);
    }

    private static Object changePassword(Req req) throws ApiError {
        Store.User u = req.store.user(req.me());
        String old = req.params.get("old_password");
        if (old == null || !old.equals(u.password)) {
            throw ApiError.bad("原密码错误");
        }
        u.password = password(req, "new_password");
        return new BasicResponse();
    }

    // ------------------------------------------------------------------ profile

    private static Object updateInfo(Req req) throws ApiError {
        Store.User u = req.store.user(req.me());
        String nickname = req.str("nickname");
        if (nickname != null) {
            u.info.setNickname(nickname);
        }
        if (req.str("avatar") != null) {
            u.info.setAvatar(req.str("avatar"));
        }
        if (req.params.containsKey("signature")) {
            u.info.setSignature(req.params.get("signature").trim());
        }
        if (req.integer("sex") != null) {
            u.info.setSex(req.integer("sex"));
        }
        if (req.dbl("longitude") != null && req.dbl("latitude") != null) {
            u.info.setLongitude(req.dbl("longitude"));
            u.info.setLatitude(req.dbl("latitude"));
        }
        return self(req.store, u);
    }

    private static Object updateInterest(Req req) throws ApiError {
        Store.User u = req.store.user(req.me());
        if (req.params.containsKey("interest")) {
            u.info.setInterest(req.params.get("interest").trim());
        }
        Integer allow = req.integer("allow_same_interest_request_push");
        if (allow != null) {
            u.info.setAllowSameInterestRequestPush(allow != 0 ? 1 : 0);
        }
        return self(req.store, u);
    }

    /** user_ids: ids separated by commas (or spaces); unknown ids are left out. */
    private static Object userInfoList(Req req) throws ApiError {
        List<UserInfo> list = new ArrayList<UserInfo>();
        String ids = req.str("user_ids", "");
        for (String s : ids.split("[,;\\s]+")) {
            try {
                long id = Long.parseLong(s.trim());
                if (req.store.users.containsKey(id)) {
                    list.add(req.store.userView(id));
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        UserInfoListResponse r = new UserInfoListResponse();
        r.setUserList(list);
        return r;
    }

    private static Object detail(Req req) throws ApiError {
        Long id = req.lng("user_id");
        if (id == null) {
            id = req.me();
        }
        UserDetailResponse r = new UserDetailResponse();
        r.setUserInfo(id.equals(req.userId) ? req.store.selfView(id) : req.store.userView(id));
        return r;
    }

    private static Object searchUser(Req req) throws ApiError {
        String keyword = req.str("nickname", "").toLowerCase();
        List<UserInfo> found = new ArrayList<UserInfo>();
        if (!keyword.isEmpty()) {
            for (Store.User u : req.store.users.values()) {
                String nick = u.info.getNickname();
                if (nick != null && nick.toLowerCase().contains(keyword)) {
                    found.add(req.store.userView(u.info.getUserId()));
                }
            }
        }
        SearchUserResponse r = new SearchUserResponse();
        r.setUserList(Store.page(found, req.start(), req.size()));
        r.setTotal(found.size());
        return r;
    }

    /** Rent comments the user received, newest first. */
    private static Object receivedComments(Req req) throws ApiError {
        Long id = req.lng("user_id");
        if (id == null) {
            id = req.me();
        }
        req.store.user(id);
        List<ItemCommentInfo> list = new ArrayList<ItemCommentInfo>();
        List<Store.RentComment> all = req.store.rentComments;
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).targetUserId == id) {
                list.add(commentView(req.store, all.get(i), req.userId));
            }
        }
        UserCommentResponse r = new UserCommentResponse();
        r.setUserCommentInfoList(Store.page(list, req.start(), req.size()));
        r.setTotal(list.size());
        return r;
    }

    /** A rent comment as ItemCommentInfo: author, item (just id and title when deleted), pictures. */
    static ItemCommentInfo commentView(Store store, Store.RentComment c, Long viewerId) {
        ItemCommentInfo v = new ItemCommentInfo();
        v.setItemId(c.itemId);
        ItemInfo it = store.items.get(c.itemId);
        if (it != null) {
            v.setItem(store.itemView(it, viewerId));
        }
        v.setUserId(c.userId);
        v.setUser(store.userBrief(c.userId));
        v.setContent(c.content);
        v.setCreateTime(c.createTime);
        ExtendData extend = new ExtendData();
        extend.setImageList(new ArrayList<String>(c.images));
        v.setExtendData(extend);
        return v;
    }

    // ------------------------------------------------------------------ addresses

    private static Object addAddress(Req req) throws ApiError {
        long me = req.me();
        String location = req.str("location");
        Double lng = req.dbl("longitude");
        Double lat = req.dbl("latitude");
        if (location == null || lng == null || lat == null) {
            throw ApiError.bad("地址信息不完整");
        }
        List<AddressInfo> list = req.store.addressesOf(me);
        if (list.size() >= MAX_ADDRESSES) {
            throw ApiError.bad("最多只能添加20个地址");
        }
        AddressInfo a = new AddressInfo();
        a.setAddId(req.store.nextId("address"));
        a.setLocation(location);
        a.setLongitude(lng);
        a.setLatitude(lat);
        a.setIsDefault(list.isEmpty());
        list.add(a);
        return new BasicResponse();
    }

    private static AddressInfo ownAddress(Req req) throws ApiError {
        long addId = req.id("add_id");
        for (AddressInfo a : req.store.addressesOf(req.me())) {
            if (a.getAddId() == addId) {
                return a;
            }
        }
        throw ApiError.notFound("地址不存在");
    }

    private static Object deleteAddress(Req req) throws ApiError {
        AddressInfo a = ownAddress(req);
        List<AddressInfo> list = req.store.addressesOf(req.me());
        for (Iterator<AddressInfo> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == a) {
                it.remove();
            }
        }
        if (a.isDefault() && !list.isEmpty()) {
            list.get(0).setIsDefault(true);
        }
        return new BasicResponse();
    }

    private static Object setDefaultAddress(Req req) throws ApiError {
        AddressInfo a = ownAddress(req);
        for (AddressInfo other : req.store.addressesOf(req.me())) {
            other.setIsDefault(other == a);
        }
        return new BasicResponse();
    }
}
