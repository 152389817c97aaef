/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

/**
 * Answers one path. The result is serialised with the app's Gson: a BasicResponse subclass (code
 * 0 becomes 200), any other object (a "code":200 is added when it has none), or a {@link Raw}
 * body sent as it is.
 */
public interface Handler {
    Object handle(Req req) throws ApiError;

    /** Bytes sent unchanged with their content type (images). */
    class Raw {
        public final String contentType;
        public final byte[] bytes;
        public final int status;

        public Raw(String contentType, byte[] bytes) {
            this(200, contentType, bytes);
        }

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
