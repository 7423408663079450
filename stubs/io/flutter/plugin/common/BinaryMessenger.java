// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, not served): the messenger that
// carries channel messages between native code and Dart. This stand-in carries the decoded objects
// (a MethodCall, a MethodChannel.Envelope, a string) instead of encoded bytes; DartExecutor is the
// implementation, and its dart* methods play the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Registers (or, with null, removes) the native handler of the messages Dart sends on channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Sends a message from native code to Dart on channel; callback gets Dart's reply (null: nobody answered). */
    void send(String channel, Object message, BinaryReply callback);

    default void send(String channel, Object message) {
        send(channel, message, null);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
