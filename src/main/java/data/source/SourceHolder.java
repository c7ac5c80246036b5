/*
 * Wraps either a byte array or a File as a Glide Resource. The constructor that is used sets kind,
 * and getResourceClass, getSize and get each switch on it. A byte array reports its length as its
 * size, a file reports 1, and recycle does nothing.
 */
package data.source;

import java.io.File;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public final class SourceHolder implements Resource {
    // 0 holds a byte array, 1 holds a file
    public final int kind;
    public final Object value;

    public SourceHolder(byte[] value) {
        this.kind = 0;
        // Preconditions.checkNotNull throws a NullPointerException on null, so value is never null
        // once the object is built.
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public final Class getResourceClass() {
        switch (this.kind) {
            case 0:
                return byte[].class;
            default:
                // For kind 1 this is the runtime class of the held File.
                return this.value.getClass();
        }
    }

    @Override
    public final void recycle() {
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                return ((byte[]) this.value).length;
            default:
                return 1;
        }
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return (byte[]) this.value;
            default:
                return this.value;
        }
    }

    public SourceHolder(File file) {
        this.kind = 1;
        Preconditions.checkNotNull(file);
        this.value = file;
    }
}
