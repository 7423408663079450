// Stand-in replacement of the app's server, used by the tests and the start command: an error
// answered as success:false with a responseCode and a message the app shows in a toast.
package jxcserver;

public final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final String code;

    ApiError(String code, String message) {
        super(message);
        this.code = code;
    }

    /** Invalid input or a rule that the request breaks. */
    static ApiError bad(String message) {
        return new ApiError("400", message);
    }

    static ApiError notFound(String what) {
        return new ApiError("404", what + "不存在");
    }
}
