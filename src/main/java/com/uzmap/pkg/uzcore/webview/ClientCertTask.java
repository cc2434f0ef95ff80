package com.uzmap.pkg.uzcore.webview;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;

import com.uzmap.pkg.common.support.ClientCertStore;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * <p>Loads a private key and certificate chain from the {@link KeyChain} in the
 * background and answers a WebView client certificate request with them.
 */
public final class ClientCertTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final ClientCertRequest request;
    private final String alias;

    /**
     * Answers the request with a certificate stored for its host, if there is one.
     *
     * @param request
     *            The ClientCertRequest object passed to the WebViewClient
     * @return true if a stored certificate was found and the proceed method was
     *         called.
     */
    public static boolean proceedWithStoredCert(ClientCertRequest request) {
        // When nothing is stored for the host, the request is left untouched and the caller still
        // has to answer it.
        ClientCertStore.Entry entry = ClientCertStore.find(request.getHost());
        if (entry != null) {
            request.proceed(entry.privateKey, entry.chain);
            return true;
        }
        return false;
    }

    /**
     * @param context
     *            The context for the WebView. Used to get the KeyChain instance
     * @param request
     *            The ClientCertRequest object passed into the WebViewClient
     *            object's onReceivedClientCertRequest method
     * @param alias
     *            The client's certificate alias
     */
    public ClientCertTask(Context context, ClientCertRequest request, String alias) {
        // The application context is kept, so the background task does not hold the WebView's own
        // context alive.
        this.context = context.getApplicationContext();
        this.request = request;
        this.alias = alias;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PrivateKey privateKey = null;
        X509Certificate[] certChain = null;
        try {
            privateKey = KeyChain.getPrivateKey(context, alias);
            certChain = KeyChain.getCertificateChain(context, alias);
        } catch (InterruptedException e) {
            // The key could not be loaded, so the request is declined.
            request.ignore();
            return null;
        } catch (KeyChainException e) {
            // The key could not be loaded, so the request is declined.
            request.ignore();
            return null;
        }
        // The alias may be unknown, so the key or the chain can be null here, and they are still
        // passed to proceed().
        if (privateKey != null && certChain != null) {
            ClientCertStore.store(request.getHost(), privateKey, certChain);
        }
        request.proceed(privateKey, certChain);

        return null;
    }
}
