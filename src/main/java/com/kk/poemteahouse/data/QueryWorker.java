package com.kk.poemteahouse.data;

import android.os.Handler;
import android.os.Looper;

import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.data.dict.hanzi.HanziEntry;
import com.kk.poemteahouse.util.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks things up in the data that ships with the app, off the main thread; the result reaches
 * the listener's onResult on the main thread under the query's type.
 */
public class QueryWorker {
    /** A character in assets/hanzi.tsv (id, character, detail HTML a line); the result is a HanziEntry. */
    public static final int TYPE_HANZI = 15;
    private static final String HANZI_FILE = "hanzi.tsv";

    private static QueryWorker instance;
    private Map<Character, HanziEntry> hanzi;

    public static synchronized QueryWorker getInstance() {
        if (instance == null) {
            instance = new QueryWorker();
        }
        return instance;
    }

    /** Unknown types answer null. */
    public void query(final int type, final char key, long queryId,
            final QueryListeners.OnResultListener listener) {
        new Thread(() -> {
            Object result = type == TYPE_HANZI ? findHanzi(key) : null;
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(type, result));
        }).start();
    }

    private synchronized HanziEntry findHanzi(char key) {
        if (hanzi == null) {
            hanzi = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    AppContextHolder.appContext.getAssets().open(HANZI_FILE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] parts = line.split("\t", 3);
                    HanziEntry entry = new HanziEntry();
                    entry.id = Integer.parseInt(parts[0]);
                    entry.hanzi = parts[1];
                    entry.detail = parts[2];
                    hanzi.put(entry.hanzi.charAt(0), entry);
                }
            } catch (IOException e) {
                Analytics.reportError("QueryWorker", e.toString());
            }
        }
        HanziEntry entry = hanzi.get(key);
        if (entry == null) {
            entry = new HanziEntry();
            entry.hanzi = String.valueOf(key);
        }
        return entry;
    }
}
