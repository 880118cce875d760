// Stand-in for the Rong IM SDK's VoiceMessage: a voice message body. The app only tells it apart
// from other bodies, so it carries nothing.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
