// Stand-in for Minecraft 1.21.1 (see README): a compound tag; a missing or mistyped key reads as 0, 0f or "", and a UUID is kept as four ints.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        // A null value is stored and later reads as ""; Minecraft's string tag throws on null.
        values.put(key, value);
    }

    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public int getInt(String key) {
        // A stored float is truncated toward zero (-1.5f gives -1); Minecraft's float tag floors
        // it, giving -2.
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = (int[]) values.get(key);
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof int[] ints ? ints.clone() : value));
        return copy;
    }
}
