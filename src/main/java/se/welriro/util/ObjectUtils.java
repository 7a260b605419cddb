/*
 * Converts an object to bytes with Java object streams over an in-memory array, and reads an
 * object back the same way. Both directions report a stream failure by returning null instead of
 * throwing.
 */
package se.welriro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into bytes that fit an Intent extra, and back.
 */
public class ObjectUtils {

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources flushes and closes the stream before the bytes are read below. An
        // object that is not Serializable raises NotSerializableException, an IOException, so null
        // is returned.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The caller has to cast the result. Corrupt bytes, or a class that cannot be found,
            // give null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
