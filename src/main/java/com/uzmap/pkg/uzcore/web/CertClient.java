/*
 * Answers a web view's client certificate requests and passes request-object resource loads to the
 * inherited interceptRequest. A certificate request is ignored when AppConfig is disabled. It is
 * left alone when ClientCertTask.proceedWithStoredCert returns true. Otherwise a KeyChain alias
 * picker is shown over the activity found for the container's context. A chosen alias starts a new
 * ClientCertTask, while a null alias cancels the request.
 */
package com.uzmap.pkg.uzcore.web;

import android.app.Activity;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.core.app.ActivityProvider;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.webview.ClientCertTask;

/**
 * 自定义的WebViewClient，对资源请求进行拦截并自定义响应；
 * 支持onReceivedClientCertRequest进行客户端双向认证。
 */
public class CertClient extends ContentsClient {

    CertClient(Context context, boolean interceptEnabled, String tag) {
        super(context, interceptEnabled, tag);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (!AppConfig.getInstance().isEnabled()) {
            request.ignore();
            return;
        }
        // When ClientCertTask reports the request as handled, this method gives no answer of its
        // own.
        if (ClientCertTask.proceedWithStoredCert(request)) {
            return;
        }
        // The picker needs an Activity, so with none found the request is ignored at once.
        Activity activity = ActivityProvider.getActivity(container.getContext());
        if (activity == null) {
            request.ignore();
            return;
        }
        // The request's key types, principals, host and port limit and label the aliases offered,
        // and the null last argument preselects no alias.
        KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
                    @Override
                    public void alias(String alias) {
                        if (alias == null) {
                            request.cancel();
                        } else {
                            // The task gets the application context rather than the activity,
                            // together with the pending request and the chosen alias.
                            new ClientCertTask(container.getContext().getApplicationContext(), request, alias).execute();
                        }
                    }
                }, request.getKeyTypes(),
                request.getPrincipals(), request.getHost(), request.getPort(), null);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
        // Copies the request's URL, main-frame flag, gesture flag, method and headers into
        // interceptRequest, so this overload and the URL-only one share one path.
        return interceptRequest(view, request.getUrl().toString(), request.isForMainFrame(), request.hasGesture(),
                request.getMethod(), request.getRequestHeaders());
    }

}
