/*
 * Writes one-line JavaScript statements that deliver native results to page callbacks through the
 * registry that ApiScriptGenerator installs under its callback name. The statements call that
 * registry's on(cbId, ret, err, del) or its gc(cbId). JSON payloads are escaped with
 * StringUtil.escape and then placed inside JSON.parse('...'), so the page parses them itself.
 * Every builder writes keepAlive as the fourth argument, which is the one on reads to decide
 * whether to delete the stored function.
 */
package com.uzmap.pkg.uzcore.script;

import com.evdavex.common.util.StringUtil;

import org.json.JSONObject;

public final class CallbackScripts {

	private static String callbackName = ApiScriptGenerator.getCallbackName();
	private static String callbackHandler = callbackName + ".on";

	/**
	 * With isJSON, the argument becomes a parsed object ({} when empty), and the call is guarded
	 * by a window check. Without it, the escaped text is passed as a quoted string and the call is
	 * not guarded. The error slot is always ''.
	 */
	public static String buildCallback(String arg, int cbId, boolean isJSON, boolean keepAlive) {
		StringBuilder sb = null;
		if (isJSON) {
			String val = "{}";
			if (!StringUtil.isEmpty(arg)) {
				val = StringUtil.escape(arg);
			}
			sb = new StringBuilder("JSON.parse('").append(val).append("')");
			// The builder is replaced here: the JSON.parse expression built just above is embedded
			// as the second argument of the on call.
			sb = new StringBuilder("if(window.").append(callbackName).append("){").append(callbackHandler).append("('").append(cbId).append("',").append(sb)
					.append(", '',").append(keepAlive).append(");}");
		} else {
			if (StringUtil.isEmpty(arg)) arg = "";
			arg = StringUtil.escape(arg);
			sb = new StringBuilder(callbackHandler).append("('").append(cbId).append("','").append(arg).append("', '',").append(keepAlive).append(");");
		}
		return sb.toString();
	}

	/**
	 * A null obj sends {} as the result, and the error slot is always '' here.
	 */
	public static String buildCallbackJson(JSONObject obj, int cbId, boolean keepAlive) {
		StringBuilder sb = null;
		String json = "{}";
		if (obj != null) {
			String objStr = obj.toString();
			json = StringUtil.escape(objStr);
		}
		sb = new StringBuilder("JSON.parse('").append(json).append("')");
		sb = new StringBuilder("if(window.").append(callbackName).append("){").append(callbackHandler).append("('").append(cbId).append("',").append(sb)
				.append(", '',").append(keepAlive).append(");}");
		return sb.toString();
	}

	/**
	 * The result goes in the second slot and the error expression in the third, as on(cbId, ret,
	 * err, del) takes them. A null err becomes the literal '' and a null ret becomes {}.
	 */
	public static String buildCallbackPair(JSONObject err, JSONObject ret, int cbId, boolean keepAlive) {
		StringBuilder sb = null;
		String val = "{}";
		if (ret != null) {
			val = StringUtil.escape(ret.toString());
		}
		val = new StringBuilder("JSON.parse('").append(val).append("')").toString();
		String error = "''";
		if (err != null) {
			String errStr = err.toString();
			errStr = StringUtil.escape(errStr);
			error = new StringBuilder("JSON.parse('").append(errStr).append("')").toString();
		}
		// The window check skips the call quietly when the page has no registry, for example
		// before the core script has run.
		sb = new StringBuilder("if(window.").append(callbackName).append("){").append(callbackHandler).append("('").append(cbId).append("',").append(val)
				.append(",").append(error).append(",").append(keepAlive).append(");}");
		return sb.toString();
	}

	/**
	 * Deletes the stored callback for cbId without calling it. The id is written as a quoted
	 * string, like in the on calls.
	 */
	public static String buildGc(int cbId) {
		return new StringBuilder("if(window.").append(callbackName).append("){").append(callbackName).append(".gc('").append(cbId).append("');}").toString();
	}
}
