// Stand-in (a Robolectric shadow, for every test: robolectric.properties) for the native part of
// Fresco 0.9.0's NativeMemoryChunk. On Android its JNI library (libmemchunk, built for Android only)
// holds each fetched image's bytes; the JVM can't load that library, so the image pipeline lost every
// network or file image. Here each chunk is a Java byte array at a made-up address.
package com.calnelor.app.ojiasns;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

    private static final TreeMap<Long, byte[]> chunks = new TreeMap<>();
    private static long next = 1 << 20;

    /** Instead of loading the library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 16;
        chunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        chunks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        System.arraycopy(from, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = at(from);
        Map.Entry<Long, byte[]> target = at(to);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = at(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }

    private static synchronized Map.Entry<Long, byte[]> at(long address) {
        return chunks.floorEntry(address);
    }
}
