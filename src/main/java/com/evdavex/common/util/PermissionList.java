/*
 * Gathers permission names in the order added and turns them into the String array that a
 * permission request takes.
 */
package com.evdavex.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects permission names for one request.
 */
public final class PermissionList {

    private final List<String> permissions;

    public PermissionList(int capacity) {
        // capacity only presizes the list; more names than that can still be added.
        permissions = new ArrayList<String>(capacity);
    }

    public void add(String permission) {
        permissions.add(permission);
    }

    public String[] toArray() {
        // Duplicate names are kept in the array.
        return permissions.toArray(new String[0]);
    }
}
