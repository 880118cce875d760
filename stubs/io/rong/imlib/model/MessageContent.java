// Stand-in for the Rong IM SDK's MessageContent: the base of every message body.
package io.rong.imlib.model;

/**
 * The body of a message. The stand-in keeps bodies in memory only, so a body needs no encoding;
 * the app's own message kinds simply extend this class.
 */
public abstract class MessageContent {

    protected MessageContent() {
    }
}
