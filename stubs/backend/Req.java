/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed request: query, urlencoded form and multipart text fields merged into params (path
 * variables such as {userId} too), uploaded files by field name, and the user the access_token
 * belongs to (null when absent or unknown).
 */
public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, String> headers = new HashMap<String, String>();
    /** Id of the logged-in caller, from access_token; null when not logged in. */
    public final Long userId;
    public final Store store;
    /** Base URL of the server, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public final String baseUrl;

    public Req(String method, String path, Map<String, String> params, Long userId, Store store, String baseUrl) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.userId = userId;
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** The caller's id; ApiError 400 "请先登录" when no valid access_token came. */
    public long me() throws ApiError {
        if (userId == null) {
            throw ApiError.bad("请先登录");
        }
        return userId;
    }

    /** Trimmed value, or null when absent or blank. */
    public String str(String name) {
        String v = params.get(name);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() ? null : v;
    }

    public String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    /** Value that must be present; ApiError 400 "参数错误" otherwise. */
    public String required(String name) throws ApiError {
        String v = str(name);
        if (v == null) {
            throw ApiError.bad("参数错误: " + name);
        }
        return v;
    }

    /** A number as long ("12" or "12.0"), or null when absent; 400 when not a number. */
    public Long lng(String name) throws ApiError {
        String v = str(name);
        if (v == null) {
            return null;
        }
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.bad("参数错误: " + name);
        }
    }

    /** A required id; 400 when absent. */
    public long id(String name) throws ApiError {
        Long v = lng(name);
        if (v == null) {
            throw ApiError.bad("参数错误: " + name);
        }
        return v;
    }

    public Integer integer(String name) throws ApiError {
        Long v = lng(name);
        return v == null ? null : (int) (long) v;
    }

    public int integer(String name, int def) throws ApiError {
        Integer v = integer(name);
        return v == null ? def : v;
    }

    public Double dbl(String name) throws ApiError {
        String v = str(name);
        if (v == null) {
            return null;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.bad("参数错误: " + name);
        }
    }

    /** "true"/"1" are true, "false"/"0" false; def when absent. */
    public boolean bool(String name, boolean def) {
        String v = str(name);
        if (v == null) {
            return def;
        }
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** Paging start (param "start", default 0, never negative). */
    public int start() throws ApiError {
        return Math.max(0, integer("start", 0));
    }

    /** Page size (param "size", default 30, clamped to 1..1000). */
    public int size() throws ApiError {
        return Math.min(1000, Math.max(1, integer("size", 30)));
    }
}
