/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

/**
 * An error answer: the router sends it as HTTP 200 with a BasicResponse body holding code and the
 * Chinese message the app shows (codes from util.Constants: 400 default, 404 not found, 419 item
 * not available).
 */
public class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Code 400 with the given message. */
    public static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    /** Code 404 with the given message. */
    public static ApiError notFound(String message) {
        return new ApiError(404, message);
    }
}
