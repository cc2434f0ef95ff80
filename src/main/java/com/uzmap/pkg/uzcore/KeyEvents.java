/*
 * Translates between key codes, event names and the KeyAction enum. Each KeyAction pairs the name
 * pages use for an event with a code. fromKeyCode maps a code back to its action. isKeyCode,
 * isKeyName and the small name predicates test raw codes, event names and element ids. Every
 * comparison is exact and case-sensitive, and a null name yields false.
 */
package com.uzmap.pkg.uzcore;

import android.view.KeyEvent;

public class KeyEvents {

    /**
     * BACK, VOLUME_UP, VOLUME_DOWN and MENU use Android KeyEvent codes; PRESS and LONG_PRESS use
     * the fixed codes 1001 and 1000.
     */
    public static enum KeyAction {
        BACK("keyback", KeyEvent.KEYCODE_BACK),
        VOLUME_UP("volumeup", KeyEvent.KEYCODE_VOLUME_UP),
        VOLUME_DOWN("volumedown", KeyEvent.KEYCODE_VOLUME_DOWN),
        MENU("keymenu", KeyEvent.KEYCODE_MENU),
        PRESS("keypress", 1001),
        LONG_PRESS("longpress", 1000);

        public final String keyName;

        public final int keyCode;

        KeyAction(String keyName, int keyCode) {
            this.keyName = keyName;
            this.keyCode = keyCode;
        }

    }

    /**
     * Inverse of keyCode for all six actions. Any other code returns null, so callers must check
     * before using the result.
     */
    public static final KeyAction fromKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return KeyAction.BACK;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return KeyAction.VOLUME_UP;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return KeyAction.VOLUME_DOWN;
            case KeyEvent.KEYCODE_MENU:
                return KeyAction.MENU;
            case 1001:
                return KeyAction.PRESS;
            case 1000:
                return KeyAction.LONG_PRESS;
            default:
                break;
        }
        return null;
    }

    /**
     * Accepts the four hardware codes and 1000 (LONG_PRESS), but not 1001 (PRESS), even though
     * fromKeyCode maps it.
     */
    public static final boolean isKeyCode(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case 1000:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Matches only the four hardware key names; "keypress" and "longpress" give false.
     */
    public static boolean isKeyName(String eventName) {
        if ("keyback".equals(eventName)) {
            return true;
        }
        if ("keymenu".equals(eventName)) {
            return true;
        }
        if ("volumedown".equals(eventName)) {
            return true;
        }
        if ("volumeup".equals(eventName)) {
            return true;
        }
        return false;
    }

    /**
     * 是否 Activit Nav 的元素
     */
    public static boolean isNavElement(String elementId) {
        // Five fixed element ids, compared exactly.
        if ("navbackbtn".equals(elementId)) {
            return true;
        }
        if ("navitembtn".equals(elementId)) {
            return true;
        }
        if ("tabitembtn".equals(elementId)) {
            return true;
        }
        if ("tabframe".equals(elementId)) {
            return true;
        }
        if ("navtitle".equals(elementId)) {
            return true;
        }
        return false;
    }

    /**
     * Each of these three checks one fixed event name.
     */
    public static boolean isViewAppear(String name) {
        return "viewappear".equals(name);
    }

    public static boolean isFocusChange(String name) {
        return "focuschange".equals(name);
    }

    public static boolean isScrollToBottom(String name) {
        return "scrolltobottom".equals(name);
    }

}
