/*
 * Keeps, in one process-wide list, each script appended through appendJS as a text triple of
 * identity, URL and inject flag.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-party scripts the host adds to pages, by identity.
 */
public class ThirdManager {

    private static final List<String[]> scripts = new ArrayList<String[]>();

    public static synchronized void appendJS(String identify, String url, boolean injectToThreadJSC) {
        scripts.add(new String[] {identify, url, String.valueOf(injectToThreadJSC)});
    }
}
