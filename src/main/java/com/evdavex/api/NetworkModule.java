/*
 * Runs HTTP calls from a page through the shared APICloudHttpClient and reports the outcome to the
 * call. request, uploadFile and downloadFile each build a RequestParam from the call's JSON,
 * resolve its URL against the widget info, and hand the final Response to handleResponse. Upload
 * and download also pass progress events to handleProgress. handleResponse turns the response into
 * either an error object or a success body, shaped by the call's method, dataType and returnAll
 * values. The socket and font names are claimed but fall through invoke with no callback.
 */
package com.evdavex.api;

import com.evdavex.common.util.ObjectTagUtil;
import com.evdavex.common.util.StringUtil;
import com.evdavex.storage2.StorageState;
import com.uzmap.pkg.uzcore.storage.StoragePaths;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkModule extends ModuleBase {
    public NetworkModule(ApiModule module) {
        super(module);
    }

    @Override
    public boolean supports(String method) {
        return "request".equals(method)
            || "uploadFile".equals(method)
            || "downloadFile".equals(method)
            || "loadFontFace".equals(method)
            || "createTCPSocket".equals(method)
            || "createUDPSocket".equals(method)
            || "connectSocket".equals(method);
    }

    @Override
    public ModuleResult invoke(String method, final ModuleCall call, boolean sync) {
        switch (method) {
            case "request":
                sendRequest(call);
                break;
            case "uploadFile":
                upload(call);
                break;
            case "downloadFile":
                download(call);
                break;
        }
        // Always null: results reach the page only through callbacks, even for sync calls.
        return null;
    }

    private void sendRequest(final ModuleCall call) {
        RequestParam param = new RequestParam(call.getJSONContext());
        param.makeRealUrl(getWidgetInfo());
        // The tag is the ajax- prefix plus a tag derived from this module. download sets neither a
        // tag nor setNeedErrorInfo.
        param.setTag("ajax-" + ObjectTagUtil.getTag(this));
        param.setNeedErrorInfo(true);
        APICloudHttpClient.instance().execute(param, new RequestListener() {
            @Override
            public void onResult(Response response) {
                handleResponse(call, response);
            }
        });
    }

    private void download(final ModuleCall call) {
        // Storage availability is read first because it decides the default save folder below.
        boolean available = StorageState.isAvailable();
        RequestParam param = new RequestParam(call.getJSONContext());
        // Caching is switched on only when call.isNull("cache") is true; otherwise the param keeps
        // whatever the call's JSON set.
        if (call.isNull("cache")) {
            param.cache = true;
        }
        param.setAsDownloadRequest(true);
        param.setDefaultSavePath(getDownloadDir(available));
        param.makeRealUrl(getWidgetInfo());
        APICloudHttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onResult(Response response) {
                handleResponse(call, response);
            }

            @Override
            public void onProgress(int eventType, JSONObject data) {
                handleProgress(call, eventType, data);
            }
        });
    }

    private void upload(final ModuleCall call) {
        RequestParam param = new RequestParam(call.getJSONContext());
        param.makeRealUrl(getWidgetInfo());
        param.setTag("ajax-" + ObjectTagUtil.getTag(this));
        param.setNeedErrorInfo(true);
        APICloudHttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onResult(Response response) {
                handleResponse(call, response);
            }

            @Override
            public void onProgress(int eventType, JSONObject data) {
                handleProgress(call, eventType, data);
            }
        });
    }

    private String getDownloadDir(boolean available) {
        String downloadDir;
        // Without available storage, files go to a Download folder under the base path; with it,
        // they go to the download path for this widget's id.
        if (!available) {
            downloadDir = StoragePaths.get().getBasePath() + "Download/";
        } else {
            String id = getWidgetInfo().id;
            downloadDir = StoragePaths.get().getDownloadPath(id);
        }
        return downloadDir;
    }

    private void handleResponse(ModuleCall call, Response response) {
        if (!response.success()) {
            // The error text becomes a JSON object when it parses as one; otherwise body keeps the
            // raw string.
            Object errorBody = response.error;
            try {
                errorBody = new JSONObject(response.error);
            } catch (Exception e) {
            }

            JSONObject result = new JSONObject();
            try {
                result.put("msg", response.error);
                result.put("body", errorBody);
                result.put("statusCode", response.statusCode);
                result.put("code", response.errorCode);
                result.put("headers", response.headers);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The error object holds msg, body, statusCode, code and headers, and put drops any
            // key whose value is null.
            call.error(null, result, true);
        } else {
            if (isHeadRequest(call)) {
                JSONObject headers = response.headers;
                // A HEAD request answers with the headers alone, or an empty object when there are
                // none. With returnAll it answers with an object holding an empty body, the
                // headers and the statusCode instead.
                if (headers == null) {
                    headers = new JSONObject();
                }

                if (returnsAll(call)) {
                    headers = new JSONObject();
                    try {
                        headers.put("body", "");
                        headers.put("headers", response.headers);
                        headers.put("statusCode", response.statusCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                call.success(headers, true);
            } else {
                Object body = response.content;
                // For JSON the content is tried as an object, then as an array. For example,
                // "[1,2]" fails the first and passes the second, while "ok" fails both.
                boolean isJson = isJsonResponse(call);
                boolean success = true;
                if (isJson) {
                    try {
                        body = new JSONObject(response.content);
                    } catch (Exception e) {
                        success = false;
                    }

                    if (!success) {
                        try {
                            body = new JSONArray(response.content);
                            success = true;
                        } catch (Exception e) {
                            success = false;
                        }
                    }
                }

                // Content that fails both parses is reported as an error with code 3, the fixed
                // message and the raw content as body.
                if (!success) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("msg", "服务器返回数据格式错误");
                        data.put("body", response.content);
                        data.put("statusCode", response.statusCode);
                        data.put("code", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    call.error(null, data, true);
                } else {
                    if (!returnsAll(call)) {
                        // Without returnAll only the body goes back, as a string with isJson
                        // passed alongside. With returnAll the body, headers and statusCode go
                        // back in one object.
                        call.success(body.toString(), isJson, true);
                    } else {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("body", body);
                            data.put("headers", response.headers);
                            data.put("statusCode", response.statusCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        call.success(data, true);
                    }
                }
            }
        }
    }

    private void handleProgress(ModuleCall call, int eventType, JSONObject data) {
        // Event type 0 is sent with false as the second argument and every other type with true,
        // the same value that each final result passes.
        if (eventType == 0) {
            call.success(data, false);
        } else {
            call.success(data, true);
        }
    }

    private boolean isJsonResponse(ModuleCall call) {
        // An empty or missing dataType counts as JSON; any other value is JSON only when it equals
        // json, ignoring case.
        String type = call.optString("dataType");
        if (StringUtil.isEmpty(type)) {
            return true;
        }
        return "json".equalsIgnoreCase(type);
    }

    private boolean returnsAll(ModuleCall call) {
        return call.optBoolean("returnAll");
    }

    private boolean isHeadRequest(ModuleCall call) {
        return "head".equalsIgnoreCase(call.optString("method"));
    }
}
