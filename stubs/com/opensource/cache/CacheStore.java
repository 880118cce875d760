// Stand-in for the small disk cache library com.opensource.cache (not served): a file per key
// under the app's cache dir, holding the expiry time and the value; expired entries read as null.
package com.opensource.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CacheStore {

    private static CacheStore instance;

    private final File dir;

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(new File(context.getCacheDir(), "cache_store"));
        }
        return instance;
    }

    private CacheStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public void put(String key, String value, int seconds) {
        long expires = System.currentTimeMillis() + seconds * 1000L;
        try {
            Files.write(new File(dir, key).toPath(), (expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A cache that cannot be written is only a miss later.
        }
    }

    public String getString(String key) {
        File file = new File(dir, key);
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int newline = text.indexOf('\n');
            if (Long.parseLong(text.substring(0, newline)) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(newline + 1);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
