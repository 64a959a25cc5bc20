/*
 * Gathers a map's entries into the public values map. It keeps nulls, the boxed Boolean, Byte,
 * Integer, Long, Float and Double, String, and arrays of those as they are, and turns each
 * primitive array of the same six kinds into a new boxed array. Callers read values after calling
 * copyParams, and repeated calls add to the same map.
 */
package com.igaworks.adbrix.internal.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParamMapCopier {
    /**
     * Never cleared here, so entries pile up across calls, and a duplicate key keeps whatever the
     * latest put stored.
     */
    public final HashMap values = new HashMap();

    // Copies each supported value; primitive arrays are stored as boxed arrays.
    public final void copyParams(HashMap params) {
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            // Keys are cast to String, so a non-String key fails with ClassCastException before
            // its value is looked at.
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                // A null value is still stored as an explicit mapping, so containsKey reports it
                // as present.
                this.values.put(key, null);
            } else {
                Class<?> cls = value.getClass();
                // Exact class identity is compared rather than instanceof, so a Short, a char[] or
                // an Object[] holding only strings all fall through to the throw. Accepted objects
                // and arrays go in by reference, so later changes to a caller's Integer[] show up
                // in values.
                if (cls == Boolean.class || cls == Byte.class || cls == Integer.class || cls == Long.class || cls == Float.class || cls == Double.class || cls == String.class || cls == Boolean[].class || cls == Byte[].class || cls == Integer[].class || cls == Long[].class || cls == Float[].class || cls == Double[].class || cls == String[].class) {
                    this.values.put(key, value);
                } else if (cls == boolean[].class) {
                    boolean[] booleans = (boolean[]) value;
                    Boolean[] boxedBooleans = new Boolean[booleans.length];
                    int i = 0;
                    while (i < booleans.length) {
                        boxedBooleans[i] = Boolean.valueOf(booleans[i]);
                        i++;
                    }
                    this.values.put(key, boxedBooleans);
                } else if (cls == byte[].class) {
                    byte[] bytes = (byte[]) value;
                    Byte[] boxedBytes = new Byte[bytes.length];
                    int i = 0;
                    while (i < bytes.length) {
                        boxedBytes[i] = Byte.valueOf(bytes[i]);
                        i++;
                    }
                    this.values.put(key, boxedBytes);
                } else if (cls == int[].class) {
                    int[] ints = (int[]) value;
                    // Each element is boxed in order, e.g. int[]{3, 7} becomes Integer[]{3, 7},
                    // and an empty array gives an empty boxed array.
                    Integer[] boxedInts = new Integer[ints.length];
                    int i = 0;
                    while (i < ints.length) {
                        boxedInts[i] = Integer.valueOf(ints[i]);
                        i++;
                    }
                    this.values.put(key, boxedInts);
                } else if (cls == long[].class) {
                    long[] longs = (long[]) value;
                    Long[] boxedLongs = new Long[longs.length];
                    int i = 0;
                    while (i < longs.length) {
                        boxedLongs[i] = Long.valueOf(longs[i]);
                        i++;
                    }
                    this.values.put(key, boxedLongs);
                } else if (cls == float[].class) {
                    float[] floats = (float[]) value;
                    Float[] boxedFloats = new Float[floats.length];
                    int i = 0;
                    while (i < floats.length) {
                        boxedFloats[i] = Float.valueOf(floats[i]);
                        i++;
                    }
                    this.values.put(key, boxedFloats);
                } else if (cls == double[].class) {
                    double[] doubles = (double[]) value;
                    Double[] boxedDoubles = new Double[doubles.length];
                    int i = 0;
                    while (i < doubles.length) {
                        boxedDoubles[i] = Double.valueOf(doubles[i]);
                        i++;
                    }
                    this.values.put(key, boxedDoubles);
                } else {
                    // Entries copied by earlier iterations stay in values when this throws, and
                    // HashMap iteration order decides which ones those are.
                    throw new IllegalArgumentException("Key " + key + " has invalid type " + cls);
                }
            }
        }
    }
}
