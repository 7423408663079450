package network;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.melbebex.jxc.library.base.BaseResponse;
import com.melbebex.jxc.library.rx.NoNetworkException;
import com.melbebex.jxc.library.rx.ServerException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * The observer the presenters subscribe to ApiService calls. It turns the server's envelope and the
 * transport's failures into two callbacks: onSuccess(response) when {@code success} is not false,
 * onError(message, code) otherwise. Written in Java so that Kotlin subclasses may declare the
 * message as String or String? and the response as nullable or not.
 * <p>
 * Callback names the callers use: onSubscribe / onStart / onSubscribed (subscription),
 * onNext / onSuccess / onResponse (result), onError(String, int) / onFailure(String, int) (failure).
 * Error codes: {@link #CODE_NO_NET} for network failures, {@link #CODE_ERROR} for an error envelope
 * or an unreadable answer, a ServerException's own code where it has one.
 */
public abstract class ApiObserver<T> implements Observer<T> {
    /** The server answered success:false, or the answer could not be read. */
    public static final int CODE_ERROR = 3;
    /** No network / the server could not be reached. */
    public static final int CODE_NO_NET = 4;

    private final Context observerContext;

    public ApiObserver() {
        this(null);
    }

    public ApiObserver(Context context) {
        this.observerContext = context;
    }

    /** The context given at construction (may be null). */
    protected Context observerContext() {
        return observerContext;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
        onSubscribed(d);
    }

    public void onStart(Disposable d) {
    }

    public void onSubscribed(Disposable d) {
    }

    // Marked Nullable against Observer's NonNull, so Kotlin overrides may take the response as nullable or not.
    @Override
    public void onNext(@androidx.annotation.Nullable T t) {
        if (t instanceof BaseResponse && Boolean.FALSE.equals(((BaseResponse<?>) t).getSuccess())) {
            BaseResponse<?> response = (BaseResponse<?>) t;
            String msg = response.getResponseMsg() != null ? response.getResponseMsg() : response.getMessage();
            onError(msg, CODE_ERROR);
        } else {
            onSuccess(t);
        }
    }

    public void onSuccess(T t) {
        onResponse(t);
    }

    public void onResponse(T t) {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerException) {
            Integer code = ((ServerException) e).getErrorCode();
            onError(((ServerException) e).getErrorMessage(), code != null ? code : CODE_ERROR);
        } else if (e instanceof NoNetworkException || e instanceof IOException) {
            onError(e.getMessage() != null ? e.getMessage() : "network error", CODE_NO_NET);
        } else if (e instanceof HttpException) {
            onError(e.getMessage(), CODE_ERROR);
        } else if (e instanceof JsonParseException) {
            onError(e.getMessage(), CODE_ERROR);
        } else {
            onError(e.getMessage(), CODE_ERROR);
        }
    }

    /** A failure: message (the envelope's responseMsg or the transport's) and code. */
    public void onError(String msg, int code) {
        onFailure(msg, code);
    }

    public void onFailure(String msg, int code) {
    }

    @Override
    public void onComplete() {
    }
}
