/*
 * Builds the JavaScript source that the native side injects into pages. A page script wraps its
 * parts in a function called with window, and a boot script wraps its parts in one called with
 * global and keeps the result after the first build. Both start with the same core script, whose
 * shape depends on the isGlobal flag, and then append parts built by other classes. The page
 * script also gets a callback name and ends with the ready script. Inside each wrapper, g is read
 * from the global property named by getGlobalVarName.
 */
package com.uzmap.pkg.uzcore.script;

import com.evdavex.api.ApiBridge;
import com.evdavex.common.script.PageScripts;
import com.evdavex.common.util.StringUtil;

public class ApiScriptGenerator {

	private String cachedScript = null;

	/**
	 * Created lazily on the first getInstance call and kept for the life of the class, so
	 * cachedScript is shared by every caller.
	 */
	private static ApiScriptGenerator instance;

	/**
	 * Fixed once, when the class loads, so every script built in this process reads the same
	 * global property.
	 */
	private static final String globalVarName = "X" + StringUtil.suffix(3);

	String pendingScript = null;

	public static ApiScriptGenerator getInstance() {
		if (instance == null) {
			instance = new ApiScriptGenerator();
		}
		return instance;
	}

	public static final String getGlobalVarName() {
		return globalVarName;
	}

	public static String getCallbackName() {
		return "_api$cb_";
	}

	/**
	 * Rebuilt on each call rather than cached, since callbackName is passed to PageScripts.build.
	 * The core script is built with isGlobal false, so $e returns a JSON string here.
	 */
	public String buildPageScript(String callbackName) {
		String varName = getGlobalVarName();
		String start = "(function(global) {var g = global." + varName + ";";
		String end = "})(window);";
		StringBuffer sb = new StringBuffer();
		sb.append(start);
		sb.append(buildCoreScript(false));
		sb.append(CoreBootstrap.coreScript());
		sb.append(RuntimeScripts.script());
		sb.append(ApiBridge.script());
		sb.append(PageScripts.build(callbackName));
		sb.append(buildReadyScript());
		sb.append(end);
		return sb.toString();
	}

	/**
	 * The first call builds the script and stores it in cachedScript, and later calls return that
	 * same string. The core script is built with isGlobal true, so $e returns the op object
	 * itself.
	 */
	public String getBootScript() {
		if (cachedScript != null) {
			return cachedScript;
		}
		String varName = getGlobalVarName();
		String start = "(function(global) {var g = global." + varName + ";";
		String end = "})(global);";
		StringBuilder sb = new StringBuilder();
		sb.append(start);
		sb.append(buildCoreScript(true));
		sb.append(CoreBootstrap.globalScript());
		sb.append(ApiBridge.script());
		sb.append(PageScripts.boot());
		sb.append(end);
		cachedScript = sb.toString();
		return cachedScript;
	}

	public static String buildFocusScript(String id) {
		return new StringBuilder("(function() {var e=document.getElementById('").append(id).append("');if(e){e.focus()}})();").toString();
	}

	/**
	 * $e packs a call's argument list into op. A single function gets the next id from the
	 * registry and is stored under it, and a single non-function becomes op.arg. Two items give
	 * arg plus a stored callback. For example, with id at 1, $e([x, fn]) gives {arg:x, cbId:1} and
	 * leaves id at 2.
	 */
	private static String buildCoreScript(boolean isGlobal) {
		String cbName = getCallbackName();
		StringBuilder sb = new StringBuilder();
		sb.append("var $e=function(p){var op={};");
		sb.append("if(p.length===1){");
		sb.append("if(typeof p[0]==='function'){");
		sb.append("op.cbId=").append(cbName).append(".id++;");
		sb.append(cbName).append(".fn[op.cbId]=p[0];");
		sb.append("}else{");
		sb.append("op.arg=p[0];");
		sb.append("}");
		sb.append("}else if(p.length===2){");
		sb.append("op.arg=p[0];");
		sb.append("op.cbId=").append(cbName).append(".id++;");
		sb.append(cbName).append(".fn[op.cbId]=p[1];");
		sb.append("}");
		if (isGlobal) {
			sb.append("return op;");
		} else {
			sb.append("return JSON.stringify(op);");
		}
		sb.append("};");
		// $b decodes a tagged return string by its first character: 's' gives the rest as a
		// string, 't' gives true, 'f' gives false, 'N' gives null, 'n' gives a number ('n42' gives
		// 42) and 'J' gives parsed JSON. Any other tag, an empty string or null gives null.
		sb.append("var $b=function(m){");
		sb.append("var c=m?m.charAt(0):null;");
		sb.append("if(c=='s'){return m.slice(1);");
		sb.append("}else if(c=='t'){return true;");
		sb.append("}else if(c=='f'){return false;");
		sb.append("}else if(c=='N'){return null;");
		sb.append("}else if(c=='n'){return +m.slice(1);");
		sb.append("}else if(c=='J'){return JSON.parse(m.slice(1));");
		sb.append("}");
		sb.append("return null;");
		sb.append("};");
		// The registry is put on global under the callback name. Its on method calls the stored
		// function with (ret, err) if one exists and deletes it when del is truthy, and gc deletes
		// it unconditionally.
		sb.append("global.").append(cbName);
		sb.append("={fn:{}, id:1, on:function(cbId,ret,err,del){");
		sb.append("this.fn[cbId] && this.fn[cbId](ret,err);");
		sb.append("if(del)delete this.fn[cbId];},");
		sb.append("gc:function(cbId){");
		sb.append("delete this.fn[cbId];}};");
		sb.append("var $md={};");
		return sb.toString();
	}

	/**
	 * The ready script dispatches an 'apiready' DOM event where CustomEvent exists, then calls
	 * window.apiready if it is defined, and then calls api.parseTapmode.
	 */
	private static String buildReadyScript() {
		StringBuilder sb = new StringBuilder();
		sb.append("if(window.CustomEvent){var ev=new CustomEvent('apiready',{});document.dispatchEvent(ev);};");
		sb.append("if(window.apiready){window.apiready();};");
		sb.append("api.parseTapmode();");
		return sb.toString();
	}
}
