// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): a named stream of
// events to Dart. Dart's "listen" call gives the StreamHandler an EventSink; what native code puts in
// the sink goes to Dart over the messenger (success / error envelopes, null for the end of stream).
package io.flutter.plugin.common;

/**
 * Gives the sink's envelopes and end-of-stream null to the messenger as objects, where Flutter
 * encodes them with the channel's codec.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The codec argument is ignored in this stub, unlike Flutter, which encodes events and replies
     * with it.
     */
    public EventChannel(BinaryMessenger messenger, String name, Object codec) {
        this(messenger, name);
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            private EventSink activeSink;

            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = (MethodCall) message;
                if ("listen".equals(call.method)) {
                    if (activeSink != null) {
                        handler.onCancel(null);
                    }
                    final EventSink sink = new EventSink() {
                        @Override
                        public void success(Object event) {
                            // An event sent after endOfStream is still delivered in this stub,
                            // unlike Flutter, whose sink drops events once the stream has ended.
                            if (activeSink == this) {
                                messenger.send(name, MethodChannel.Envelope.success(event));
                            }
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            if (activeSink == this) {
                                messenger.send(name, MethodChannel.Envelope.error(errorCode, errorMessage, errorDetails));
                            }
                        }

                        @Override
                        public void endOfStream() {
                            if (activeSink == this) {
                                messenger.send(name, null);
                            }
                        }
                    };
                    activeSink = sink;
                    try {
                        handler.onListen(call.arguments, sink);
                        reply.reply(MethodChannel.Envelope.success(null));
                    } catch (RuntimeException e) {
                        activeSink = null;
                        reply.reply(MethodChannel.Envelope.error("error", e.getMessage(), null));
                    }
                } else if ("cancel".equals(call.method)) {
                    if (activeSink == null) {
                        reply.reply(MethodChannel.Envelope.error("error", "No active stream to cancel", null));
                        return;
                    }
                    activeSink = null;
                    handler.onCancel(call.arguments);
                    reply.reply(MethodChannel.Envelope.success(null));
                } else {
                    reply.reply(null);
                }
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
