/*
 * Immutable key with a type code and value bytes, read back by KeyValueStore.migrate through
 * TypeCodes.toIndex. Numbers use ByteBuffer's default big-endian order: a long takes 8 bytes and a
 * boolean takes 4 bytes holding 0 or 1.
 */
package app.browser.store;

import java.nio.ByteBuffer;

class KvpEntry {
    public final String key;
    public final int type;
    public final byte[] value;

    public KvpEntry(final String key, long value) {
        this.key = key;
        this.type = 2; // long
        this.value = ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }

    public KvpEntry(final String key, String value) {
        // A null string becomes a single NUL character, so getBytes always has a value to encode.
        String castedVal = value == null ? new String(new char[]{0}) : value;

        this.key = key;
        this.type = 4; // String
        this.value = castedVal.getBytes();
    }

    public KvpEntry(final String key, boolean value) {
        this.key = key;
        this.type = 3; // boolean
        this.value = ByteBuffer.allocate(Integer.BYTES).putInt(value ? 1 : 0).array();
    }
}
