/*
 * Stand-in for the Firebase Realtime Database client, whose server can't be had here. A working
 * local tree of nested maps, kept in the JSON file that the system property
 * "firebase.database.file" names (in memory when it is unset). Listeners are called on the main
 * thread, as the real client calls them, with the data as it is when they run; value listeners are
 * called again after each change made through this stand-in at, above or below their path.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final String file = System.getProperty("firebase.database.file");
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private Map<String, Object> root = new TreeMap<>();
    private long pushed;

    private FirebaseDatabase() {
        try {
            if (file != null && new File(file).exists()) {
                Object read = copy(new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)));
                if (read != null) root = (Map<String, Object>) read;
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("unreadable database file " + file, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized String pushKey() {
        return String.format("-%013d%06d", System.currentTimeMillis(), ++pushed);
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    synchronized void set(String path, Object value) {
        String[] keys = path.substring(1).split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) node.put(keys[i], next = new TreeMap<String, Object>());
            node = (Map<String, Object>) next;
        }
        Object copied = copy(value);
        if (copied == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], copied);
        if (file != null) {
            try {
                Files.write(new File(file).toPath(), new JSONObject(root).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("can't write " + file, e);
            }
        }
        for (Map.Entry<ValueEventListener, String> l : listeners.entrySet()) {
            String at = l.getValue() + "/";
            if (at.startsWith(path + "/") || (path + "/").startsWith(at)) deliver(l.getKey(), l.getValue());
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(final ValueEventListener listener, final String path) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(new DatabaseReference(this, path), get(path))));
    }

    // Deep copy into sorted maps, so children come in key order and callers can't change the tree.
    private static Object copy(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
            value = map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() != null) map.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        return value;
    }
}
