/*
 * Serves key/value storage calls from script, backed by the shared StorageManager singleton and
 * scoped by an optional domain. serialize turns each value into a string and tags numbers and
 * booleans so that deserialize can restore their type. The asynchronous get and set calls can also
 * pass that string through CipherUtil when the encrypt flag is set. Depending on the sync flag or
 * the Sync suffix of the name, a call either replies through the success or error callback or
 * returns a ModuleResult directly.
 */
package com.evdavex.api;

import com.evdavex.common.crypto.CipherUtil;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.uzcore.storage.StorageManager;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageModule extends ModuleBase {

    private StorageManager storage = StorageManager.getInstance();

    public StorageModule(ApiModule module) {
        super(module);
    }

    @Override
    public boolean supports(String method) {
        switch (method) {
            case "getStorage":
            case "setStorage":
            case "removeStorage":
            case "clearStorage":
            case "getStorageSync":
            case "setStorageSync":
            case "removeStorageSync":
            case "clearStorageSync":
            case "getStorageInfo":
            case "getStorageInfoSync":
                return true;
        }

        return false;
    }

    @Override
    public ModuleResult invoke(String method, ModuleCall call, boolean sync) {
        // key and domain are read up front for every method, including the clear and info calls
        // that use only domain.
        String key = call.optString("key");
        String domain = call.optString("domain", null);

        switch (method) {
            case "getStorage": {
                String result = storage.getItemOrDefault(domain, key, null);
                // Decryption runs before deserialize because setStorage tags first and encrypts
                // second. Swapping either order would hide the type tag inside the ciphertext.
                if (call.optBoolean("encrypt", false)) {
                    result = decrypt(result);
                }
                Object data = deserialize(result);

                if (sync) {
                    // Sync callers get ModuleResult(false) for a missing value instead of an error
                    // callback.
                    return (data == null ? new ModuleResult(false) : new ModuleResult(data));
                }

                if (data == null) {
                    call.error(wrapError("Storage Not Found"));
                } else {
                    call.success(wrapData(data));
                }

                break;
            }
            case "setStorage": {
                Object data = call.opt("data");
                // Null data is stored as an empty string, which deserialize hands back unchanged
                // rather than as null.
                String value = serialize(data);

                if (call.optBoolean("encrypt", false)) {
                    value = encrypt(value);
                }

                storage.setItem(domain, key, value);

                if (!sync) {
                    call.success(wrapData(data));
                }

                break;
            }
            case "removeStorage":
                storage.removeItem(domain, key);
                if (!sync) {
                    call.success(null);
                }
                break;
            case "clearStorage":
                storage.clear(domain);
                if (!sync) {
                    call.success(null);
                }
                break;
            case "getStorageSync": {
                // This path reads with getItem and never decrypts, so values written with encrypt
                // come back as their stored text.
                Object data = deserialize(storage.getItem(domain, key));

                return new ModuleResult(data);
            }
            case "setStorageSync": {
                Object data = call.opt("data");
                String value = serialize(data);

                storage.setItem(domain, key, value);

                return new ModuleResult(data);
            }
            case "removeStorageSync":
                storage.removeItem(domain, key);
                return new ModuleResult(true);
            case "clearStorageSync":
                storage.clear(domain);
                return new ModuleResult(true);
            case "getStorageInfo": {
                JSONObject info = buildStorageInfo(domain);

                if (sync) {
                    if (info == null) {
                        return new ModuleResult(false);
                    } else {
                        return new ModuleResult(info);
                    }
                }

                call.success(info);
                break;
            }
            case "getStorageInfoSync":
                return new ModuleResult(buildStorageInfo(domain));
        }

        return null;
    }

    private JSONObject wrapData(Object data) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    private JSONObject wrapError(String message) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Collects every key of the domain into a JSON array, plus the manager's limit and the
     * domain's current size. A JSONException is only logged, and the partly filled object is still
     * returned.
     */
    private JSONObject buildStorageInfo(String domain) {
        JSONObject info = new JSONObject();

        try {
            List<String> keys = storage.getKeys(domain);
            JSONArray keyArray = new JSONArray();
            for (String key : keys) {
                keyArray.put(key);
            }

            info.put("keys", keyArray);
            info.put("limitSize", storage.getLimitSize());
            info.put("currentSize", storage.getCurrentSize(domain));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * On any exception the input is returned unchanged, so a failed encryption stores the plain
     * value and a failed decryption yields the stored text as is.
     */
    private String encrypt(String value) {
        try {
            value = CipherUtil.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private String decrypt(String value) {
        try {
            value = CipherUtil.decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Tags carry the type through storage: 3 becomes "[N]3", true becomes "[B]true" and null
     * becomes an empty string. Anything else, including JSON objects and arrays, is stored as its
     * toString text and is read back as a string.
     */
    String serialize(Object value) {
        String result = "";
        if (value instanceof Number) {
            result = "[N]" + value;
        } else if (value instanceof Boolean) {
            result = "[B]" + value;
        } else if (value != null) {
            result = value.toString();
        }

        return result;
    }

    /**
     * Numbers always come back as Double, so "[N]3" reads as 3.0. A tag followed by text that does
     * not parse, such as "[N]abc", reaches the catch, and the whole original string is returned.
     * Boolean.parseBoolean never throws and yields false for anything other than true in any
     * letter case.
     */
    Object deserialize(String value) {
        Object result = value;

        if (!StringUtil.isEmpty(value)) {
            try {
                final String numberTag = "[N]";
                final String booleanTag = "[B]";

                if (value.startsWith(numberTag)) {
                    result = Double.parseDouble(value.substring(numberTag.length()));
                } else if (value.startsWith(booleanTag)) {
                    result = Boolean.parseBoolean(value.substring(booleanTag.length()));
                }
            } catch (Exception e) {
                // treat as pure string
            }
        }

        return result;
    }


}
