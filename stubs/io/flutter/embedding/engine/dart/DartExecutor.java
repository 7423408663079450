// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): the engine's
// messenger. There is no Dart VM here: the dart* methods below play the Dart side, so a caller (a
// test) can call the native channel handlers by channel name as Dart would (dartInvokeMethod,
// dartListen, dartSendMessage), and everything native code sends to Dart (invokeMethod,
// EventSink.success, BasicMessageChannel.send) is kept in getMessagesToDart().
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> nativeHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();
    private final List<ToDart> messagesToDart = new ArrayList<>();
    private DartEntrypoint entrypoint;

    public DartExecutor() {
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            return;
        }
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    // ------------------------------------------------------------------ native side

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler dart;
        synchronized (this) {
            messagesToDart.add(new ToDart(channel, message));
            dart = dartHandlers.get(channel);
        }
        if (dart != null) {
            dart.onMessage(message, callback == null ? reply -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    // ------------------------------------------------------------------ the Dart side

    /** Whether native code has a handler on channel. */
    public synchronized boolean hasNativeHandler(String channel) {
        return nativeHandlers.containsKey(channel);
    }

    /** Dart sends message on channel; reply gets the native answer (null when no handler is set). */
    public void dartSend(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = nativeHandlers.get(channel);
        }
        BinaryReply answer = reply == null ? r -> { } : reply;
        if (handler == null) {
            answer.reply(null);
        } else {
            handler.onMessage(message, answer);
        }
    }

    /** Dart calls method on a MethodChannel; the returned DartResult fills in when native code answers. */
    public DartResult dartInvokeMethod(String channel, String method, Object arguments) {
        DartResult result = new DartResult();
        dartSend(channel, new MethodCall(method, arguments), result::accept);
        return result;
    }

    /** Dart listens to an EventChannel; the returned DartEvents collects the events native code sends. */
    public DartEvents dartListen(String channel, Object arguments) {
        DartEvents events = new DartEvents();
        setDartHandler(channel, (message, reply) -> events.accept(message));
        dartSend(channel, new MethodCall("listen", arguments), reply -> events.listenReply = reply);
        return events;
    }

    /** Dart cancels its EventChannel subscription. */
    public void dartCancel(String channel, Object arguments) {
        dartSend(channel, new MethodCall("cancel", arguments), null);
        setDartHandler(channel, null);
    }

    /** Dart sends a message on a BasicMessageChannel; the returned DartResult holds the native reply. */
    public DartResult dartSendMessage(String channel, Object message) {
        DartResult result = new DartResult();
        dartSend(channel, message, reply -> {
            result.replied = true;
            result.value = reply;
        });
        return result;
    }

    /** Installs the Dart handler that answers what native code sends on channel (null: nobody answers). */
    public synchronized void setDartHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Installs a Dart method handler on channel, answering native invokeMethod calls. */
    public void setDartMethodHandler(String channel, MethodChannel.MethodCallHandler handler) {
        setDartHandler(channel, (message, reply) -> {
            DartResult result = new DartResult();
            handler.onMethodCall((MethodCall) message, result);
            reply.reply(result.notImplemented ? null
                    : result.isError ? MethodChannel.Envelope.error(result.errorCode, result.errorMessage, result.errorDetails)
                    : MethodChannel.Envelope.success(result.value));
        });
    }

    /** All messages native code has sent to Dart, in order. */
    public synchronized List<ToDart> getMessagesToDart() {
        return Collections.unmodifiableList(new ArrayList<>(messagesToDart));
    }

    /** The messages native code has sent to Dart on channel, in order. */
    public synchronized List<ToDart> getMessagesToDart(String channel) {
        List<ToDart> list = new ArrayList<>();
        for (ToDart m : messagesToDart) {
            if (m.channel.equals(channel)) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized void clearMessagesToDart() {
        messagesToDart.clear();
    }

    /** Drops every handler, as when the engine is destroyed. */
    public synchronized void detach() {
        nativeHandlers.clear();
        dartHandlers.clear();
    }

    /** One message from native code to Dart: a MethodCall (invokeMethod), an envelope (event) or a plain message. */
    public static final class ToDart {
        public final String channel;
        public final Object message;

        ToDart(String channel, Object message) {
            this.channel = channel;
            this.message = message;
        }

        /** The MethodCall, when this was an invokeMethod. */
        public MethodCall getMethodCall() {
            return message instanceof MethodCall ? (MethodCall) message : null;
        }

        /** The event value, when this was an EventSink.success. */
        public Object getEvent() {
            return message instanceof MethodChannel.Envelope ? ((MethodChannel.Envelope) message).result : null;
        }

        @Override
        public String toString() {
            return channel + ": " + message;
        }
    }

    /** The answer to one call as Dart sees it. */
    public static final class DartResult implements MethodChannel.Result {
        public volatile boolean replied;
        public volatile boolean notImplemented;
        public volatile boolean isError;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;

        void accept(Object reply) {
            if (reply == null) {
                notImplemented();
            } else {
                ((MethodChannel.Envelope) reply).deliverTo(this);
            }
        }

        @Override
        public void success(Object result) {
            value = result;
            replied = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            isError = true;
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            replied = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replied = true;
        }

        @Override
        public String toString() {
            return !replied ? "(no reply yet)" : notImplemented ? "notImplemented"
                    : isError ? "error(" + errorCode + ", " + errorMessage + ")" : "success(" + value + ")";
        }
    }

    /** The events of one EventChannel subscription as Dart sees them. */
    public static final class DartEvents {
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        public final List<MethodChannel.Envelope> errors = Collections.synchronizedList(new ArrayList<>());
        public volatile boolean ended;
        Object listenReply;

        void accept(Object message) {
            if (message == null) {
                ended = true;
            } else if (((MethodChannel.Envelope) message).isError) {
                errors.add((MethodChannel.Envelope) message);
            } else {
                events.add(((MethodChannel.Envelope) message).result);
            }
        }

        /** Whether native code accepted the listen call (a StreamHandler was set). */
        public boolean isListening() {
            return listenReply instanceof MethodChannel.Envelope && !((MethodChannel.Envelope) listenReply).isError;
        }
    }

    /** Which Dart function to run; only the default "main" of the app bundle is used. */
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }

        @Override
        public String toString() {
            return "DartEntrypoint(" + pathToBundle + ", function: " + dartEntrypointFunctionName + ")";
        }
    }
}
