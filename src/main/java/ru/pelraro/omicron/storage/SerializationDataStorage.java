/*
 * Caches one file for each DataId, named by the SHA-1 of its toString(). save() writes four
 * serialized objects: status code, etag, headers, values. load() reads them back in that order.
 * Every method is synchronized on the instance, so within one storage object a load, save or clear
 * never overlaps another.
 */
package ru.pelraro.omicron.storage;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.omicron.DataId;
import ru.pelraro.omicron.OmicronData;

/**
 * One file a DataId in the given folder, written with Java serialization. A file that cannot be
 * read counts as no data.
 */
public class SerializationDataStorage implements DataStorage {

    private static final String TAG = "Omicron";

    private final File dir;

    public SerializationDataStorage(final File dir) {
        this.dir = dir;
    }

    /**
     * Example: the 20-byte digest becomes 40 hex characters, and %040x keeps its leading zeros.
     * DataIds with equal toString() share one file.
     */
    private File fileOf(final DataId dataId) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(dataId.toString().getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide SHA-1, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public synchronized OmicronData load(@NonNull final DataId dataId) {
        final File file = fileOf(dataId);
        if (!file.exists()) {
            return null;
        }
        // The reads have to match save's write order exactly, or the casts fail.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            final OmicronData.OmicronDataBuilder builder = OmicronData.builder()
                    .setStatusCode((Integer) in.readObject())
                    .setEtag((String) in.readObject())
                    .setHeaders((Map<String, String>) in.readObject());
            for (final Map.Entry<String, Object> value : ((Map<String, Object>) in.readObject()).entrySet()) {
                builder.put(value.getKey(), value.getValue());
            }
            return builder.build();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "Unreadable cache " + file, e);
            return null;
        }
    }

    @Override
    public synchronized void save(@NonNull final DataId dataId, @NonNull final OmicronData data) {
        // The folder is created on the first save. If that fails, the save is skipped with only a
        // warning.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Cannot create " + dir);
            return;
        }
        // FileOutputStream truncates an existing file, so each save replaces the whole entry.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(dataId)))) {
            out.writeObject(data.getStatusCode());
            out.writeObject(data.getEtag());
            // Copied into a HashMap so that a serializable map is written whatever map class the
            // data returns. Null headers are written as null.
            out.writeObject(data.getHeaders() == null ? null : new HashMap<>(data.getHeaders()));
            // A value that is not serializable throws NotSerializableException, an IOException. It
            // is logged, and the partly written file then loads as null.
            out.writeObject(new HashMap<>(data.getValues()));
        } catch (IOException e) {
            Log.w(TAG, "Cannot save cache for " + dataId, e);
        }
    }

    @Override
    public synchronized void clear() {
        // listFiles() returns null when the folder does not exist. Otherwise every file in the
        // folder is deleted, not only the files this storage wrote.
        final File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
