/*
 * Stores strings and serialized objects as files, one file per key. Write failures are printed and
 * ignored; read failures return null. The file name is the hex of the key's hashCode, so keys with
 * equal hashCodes share a file.
 */
package com.sy277.sdk.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** 简单的文件缓存：目录下每个 key 一个文件 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * mkdirs creates missing parent directories and does nothing if the directory exists; each
     * call returns a new instance over that directory.
     */
    public static ACache get(File dir) {
        dir.mkdirs();
        return new ACache(dir);
    }

    private File file(String key) {
        // Example: "a".hashCode() is 97, which gives the file name "61"; a negative hash such as
        // -1 gives "ffffffff".
        return new File(dir, Integer.toHexString(key.hashCode()));
    }

    public void put(String key, String value) {
        try {
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        // Uses Java serialization, so the value must be read back with getAsObject, not
        // getAsString.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        try {
            return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when no file existed or it could not be deleted.
     */
    public boolean remove(String key) {
        return file(key).delete();
    }
}
