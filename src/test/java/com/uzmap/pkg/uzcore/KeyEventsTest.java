package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyEventsTest {

    @Test
    public void hardwareKeysMapToTheirScriptEvents() {
        assertEquals("keyback", KeyEvents.fromKeyCode(KeyEvent.KEYCODE_BACK).keyName);
        assertEquals(KeyEvents.KeyAction.LONG_PRESS, KeyEvents.fromKeyCode(1000));
        assertNull(KeyEvents.fromKeyCode(KeyEvent.KEYCODE_A));
        assertTrue(KeyEvents.isKeyName("volumeup"));
        assertFalse(KeyEvents.isKeyName("longpress"));
    }
}
