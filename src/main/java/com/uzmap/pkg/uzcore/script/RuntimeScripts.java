/*
 * Produces the script, only for page web views, that adds api.parseTapmode; api and global must
 * exist before it runs.
 */
package com.uzmap.pkg.uzcore.script;

/**
 * What only a page web view has: api.parseTapmode() gives each element with a tapmode attribute
 * the attribute's class (else "active") while it is touched, with the click sound of the storage
 * bridge.
 */
public final class RuntimeScripts {

    /** The name under which page web views hold LocalStorageBridge. */
    public static final String STORAGE_NAME = "uzStorage";

    private RuntimeScripts() {
    }

    public static String script() {
        // e.$tm marks an element handled, so calling parseTapmode again after new elements appear
        // adds listeners only to the new ones. An empty attribute counts as missing, so tapmode=""
        // uses "active" and tapmode="hl" uses "hl". The class comes off on touchend and
        // touchcancel; without the storage bridge the touch still shows, with no sound.
        return "api.parseTapmode=function(){var s=global." + STORAGE_NAME + ";"
                + "var l=document.querySelectorAll('[tapmode]');"
                + "for(var i=0;i<l.length;i++){(function(e){if(e.$tm){return;}e.$tm=1;"
                + "var c=e.getAttribute('tapmode')||'active';var r=function(){e.classList.remove(c);};"
                + "e.addEventListener('touchstart',function(){e.classList.add(c);if(s){s.clickEffect('');}},false);"
                + "e.addEventListener('touchend',r,false);e.addEventListener('touchcancel',r,false);})(l[i]);}};";
    }
}
