// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): a named channel of
// method calls. Dart's calls reach the MethodCallHandler with a Result that can be answered once
// (a second answer throws "Reply already submitted"); invokeMethod sends a MethodCall to Dart and
// hands Dart's answer (success, error, or notImplemented when nobody answers) to the callback.
package io.flutter.plugin.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Gives MethodCall objects and Envelope answers to the messenger as they are, where Flutter
 * encodes calls and envelopes with the channel's codec.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The codec argument is ignored in this stub, unlike Flutter, which encodes calls and answers
     * with it.
     */
    public MethodChannel(BinaryMessenger messenger, String name, Object codec) {
        this(messenger, name);
    }

    public String getName() {
        return name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), reply -> {
            if (callback == null) {
                return;
            }
            if (reply == null) {
                callback.notImplemented();
            } else {
                ((Envelope) reply).deliverTo(callback);
            }
        });
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            Result result = new Result() {
                private boolean done;

                private void submit(Object envelope) {
                    if (done) {
                        throw new IllegalStateException("Reply already submitted");
                    }
                    done = true;
                    reply.reply(envelope);
                }

                @Override
                public void success(Object value) {
                    submit(Envelope.success(value));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    submit(Envelope.error(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void notImplemented() {
                    submit(null);
                }
            };
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (RuntimeException e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // In this stub the stack trace goes into errorDetails, while Flutter sends null
                // details and carries the trace in a separate stacktrace field.
                result.error("error", e.getMessage(), trace.toString());
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** The answer to a method call as it travels over the messenger: a value or an error. */
    public static final class Envelope {
        public final boolean isError;
        public final Object result;
        public final String errorCode;
        public final String errorMessage;
        public final Object errorDetails;

        private Envelope(boolean isError, Object result, String errorCode, String errorMessage, Object errorDetails) {
            this.isError = isError;
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        public static Envelope success(Object result) {
            return new Envelope(false, result, null, null, null);
        }

        public static Envelope error(String code, String message, Object details) {
            return new Envelope(true, null, code, message, details);
        }

        public void deliverTo(Result result) {
            if (isError) {
                result.error(errorCode, errorMessage, errorDetails);
            } else {
                result.success(this.result);
            }
        }

        @Override
        public String toString() {
            return isError ? "error(" + errorCode + ", " + errorMessage + ")" : "success(" + result + ")";
        }
    }
}
