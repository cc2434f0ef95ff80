/*
 * Remembers a private key and certificate chain per host in a process-wide synchronized table;
 * storing again for a host replaces its earlier entry.
 */
package com.uzmap.pkg.common.support;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * The client certificate chosen for each host, so later requests of that host need no choice.
 */
public class ClientCertStore {

    private static final Hashtable<String, Entry> entries = new Hashtable<String, Entry>();

    public static Entry find(String host) {
        // A null host gives null without touching the table, which cannot take null keys.
        return host != null ? entries.get(host) : null;
    }

    public static void store(String host, PrivateKey privateKey, X509Certificate[] chain) {
        Entry entry = new Entry();
        entry.privateKey = privateKey;
        entry.chain = chain;
        entries.put(host, entry);
    }

    public static class Entry {
        public PrivateKey privateKey;
        public X509Certificate[] chain;
    }
}
