/*
 * Deep-copies a Serializable object by writing it into an in-memory byte array with Java
 * serialization and then reading a new object back from those bytes.
 */
package com.huawei.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtils {

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T obj) {
        T cloneObj = null;
        try {
            // 写入字节流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(obj);
            // Closing flushes the object stream, so the byte array holds the complete data before
            // it is read back.
            obs.close();

            // 分配内存，写入原始对象，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(out.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            // 返回生成的新对象
            cloneObj = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            // Any failure, such as an object graph that cannot be serialized, is only printed, and
            // the method then returns null.
            e.printStackTrace();
        }
        return cloneObj;
    }
}
