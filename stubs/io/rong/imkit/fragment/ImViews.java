// Part of the stand-in for the Rong IM SDK's kit screens: what the list and conversation
// fragments share (type names, titles, message summaries, portraits).
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.StickerMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImViews {

    /** A list adapter over the items last set. */
    abstract static class ListAdapter<T> extends BaseAdapter {
        private List<T> items = new ArrayList<>();

        void setItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private static final LruCache<String, Bitmap> portraits = new LruCache<>(64);
    private static final ExecutorService loader = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "im-portrait");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImViews() {
    }

    /** The type named name (as in conversation URIs), or null. */
    static Conversation.ConversationType typeNamed(String name) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** The title of a row standing for all conversations of a type. */
    static String typeLabel(Conversation.ConversationType type) {
        switch (type) {
            case PRIVATE:
                return "单聊";
            case DISCUSSION:
                return "讨论组";
            case GROUP:
                return "群组";
            default:
                return "系统消息";
        }
    }

    static UserInfo userInfo(String userId) {
        UserInfo info = RongIM.getInstance().findUserInfo(userId);
        return info != null ? info : new UserInfo(userId, null, null);
    }

    /** The name of a user, or the id when no name is known. */
    static String userName(String userId) {
        return orId(userInfo(userId).getName(), userId);
    }

    /** The title of a conversation: the group's or the other party's name, else the target id. */
    static String title(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
            Group group = RongIM.getInstance().findGroupInfo(targetId);
            return orId(group == null ? null : group.getName(), targetId);
        }
        return userName(targetId);
    }

    static Uri portrait(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
            Group group = RongIM.getInstance().findGroupInfo(targetId);
            return group == null ? null : group.getPortraitUri();
        }
        return userInfo(targetId).getPortraitUri();
    }

    /** One line for a message body, as the conversation list shows it. */
    static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        } else if (content instanceof GroupNotificationMessage) {
            return ((GroupNotificationMessage) content).getMessage();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof LocationMessage) {
            return "[位置]";
        } else if (content instanceof StickerMessage) {
            return "[表情]";
        }
        return "[消息]";
    }

    static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Opens a kit URI (conversation, subconversationlist) inside the app. */
    static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Shows a portrait: grey until loaded. An http(s) image is fetched in the background, through
     * the API server stand-in when the system property poemteahouse.api is set (as the app's own
     * requests are); other URIs go to ImageView.setImageURI.
     */
    static void showPortrait(final ImageView view, Uri uri) {
        view.setImageDrawable(new ColorDrawable(0xFFDDDDDD));
        final String url = uri == null ? "" : uri.toString().trim();
        view.setTag(url);
        if (url.isEmpty() || uri.getScheme() == null) {
            return;
        }
        Bitmap cached = portraits.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            loader.execute(() -> {
                final Bitmap bitmap = fetch(url);
                if (bitmap != null) {
                    mainHandler.post(() -> {
                        portraits.put(url, bitmap);
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        } else {
            view.setImageURI(uri);
        }
    }

    private static Bitmap fetch(String url) {
        try {
            String api = System.getProperty("poemteahouse.api");
            URL target = new URL(url);
            if (api != null && !api.isEmpty()) {
                target = new URL(api.replaceAll("/+$", "") + target.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String orId(String name, String id) {
        return name == null || name.trim().isEmpty() ? id : name;
    }
}
