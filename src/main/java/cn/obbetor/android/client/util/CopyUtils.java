/*
 * Deep-copies an object by writing it with Java serialization into an in-memory byte array, then
 * reading a new object graph back from those bytes.
 */
package cn.obbetor.android.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of serializable objects.
 */
public class CopyUtils {

    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T source) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The cast fails for a source that is not Serializable; a null source comes back as
            // null.
            out.writeObject((Serializable) source);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }
}
