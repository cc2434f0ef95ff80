/*
 * Converts a script-side action list into plain Java arrays. loadActionList takes the object's
 * "actionlist" array and reads its first five entries as sub-arrays. It copies each one through
 * V8Arrays.readTypedArray into one of five static arrays. It then returns a map whose "actionlist"
 * entry lists those arrays followed by the action count. The static arrays are shared by every
 * call and replaced on each one, and the finally block closes the sub-arrays, the outer array and
 * the passed object whether or not reading succeeded.
 */
package com.dorrobex.canvas.context;

import com.dorrobex.core.bridge.V8Arrays;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionListLoader {

    /**
     * Each starts at length 10; every call passes the current array to readTypedArray and stores
     * whatever it returns.
     */
    private static int[] intValues = new int[10];
    private static double[] doubleValues = new double[10];
    private static boolean[] boolValues = new boolean[10];
    private static String[] stringValues = new String[10];
    private static int[] indexValues = new int[10];

    public static Map<String, Object> loadActionList(V8Object object) {
        V8Array actionList = object.getArray("actionlist");
        V8Array[] typedArrays = getSubArrays(actionList);
        try {
            int actionLength = restoreArrays(typedArrays);
            List<Object> contents = buildState(actionLength);
            return toMap(contents);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeArrays(typedArrays);
            actionList.close();
            // The caller's object is closed here as well, so the caller must not use it after this
            // call.
            object.close();
        }
        // Reached only when reading threw; the caller then gets null instead of a map.
        return null;
    }

    /**
     * Sub-array positions are fixed: 0 ints, 1 doubles, 2 booleans, 3 strings, 4 index ints.
     */
    private static V8Array[] getSubArrays(V8Array array) {
        V8Array[] typedArrays = new V8Array[5];

        for (int i = 0; i < typedArrays.length; i++) {
            typedArrays[i] = array.getArray(i);
        }
        return typedArrays;
    }

    private static int restoreArrays(V8Array[] typedArrays) {

        intValues = (int[]) V8Arrays.readTypedArray(typedArrays[0], V8Value.INTEGER, intValues);
        doubleValues = (double[]) V8Arrays.readTypedArray(typedArrays[1], V8Value.DOUBLE, doubleValues);
        boolValues = (boolean[]) V8Arrays.readTypedArray(typedArrays[2], V8Value.BOOLEAN, boolValues);
        stringValues = (String[]) V8Arrays.readTypedArray(typedArrays[3], V8Value.STRING, stringValues);
        indexValues = (int[]) V8Arrays.readTypedArray(typedArrays[4], V8Value.INTEGER, indexValues);

        // The action count is the length of sub-array 0 alone, read before the finally block
        // closes it.
        return typedArrays[0].length();
    }

    private static List<Object> buildState(int actionLength) {
        List<Object> contents = new ArrayList<>();
        contents.add(intValues);
        contents.add(doubleValues);
        contents.add(boolValues);
        contents.add(stringValues);
        contents.add(indexValues);
        // The count goes last, after the five arrays, so readers index the list by position.
        contents.add(actionLength);
        return contents;
    }

    private static Map<String, Object> toMap(List<Object> contents) {
        Map<String, Object> actionList = new HashMap<>();
        actionList.put("actionlist", contents);
        return actionList;
    }

    private static void closeArrays(V8Array[] typedArrays) {
        for (V8Array array : typedArrays) {
            array.close();
        }

    }
}
