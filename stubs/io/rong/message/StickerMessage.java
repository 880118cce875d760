// Stand-in for the Rong IM SDK's StickerMessage: a sticker message body. The app only tells it apart
// from other bodies, so it carries nothing.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class StickerMessage extends MessageContent {
}
