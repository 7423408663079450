// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): a named channel of
// plain messages in both directions, each message passed through the channel's codec.
package io.flutter.plugin.common;

/**
 * Runs each message and reply through the codec and back, then hands the decoded copy to the
 * messenger, unlike Flutter, which sends the encoded bytes.
 */
public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    private T copy(T message) {
        return codec.decodeMessage(codec.encodeMessage(message));
    }

    public void send(T message) {
        send(message, null);
    }

    @SuppressWarnings("unchecked")
    public void send(T message, final Reply<T> callback) {
        messenger.send(name, copy(message), callback == null ? null : reply -> callback.reply(copy((T) reply)));
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(final MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) ->
                handler.onMessage(copy((T) message), answer -> reply.reply(copy(answer))));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
