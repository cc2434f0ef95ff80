/*
 * Builds, as one JavaScript string, the script that installs api from the method and attribute
 * table that JsObjects.describe() supplies at the moment the string is made.
 */
package com.uzmap.pkg.uzcore.script;

import com.evdavex.common.js.JsObjects;

/**
 * The api object on top of the bridge g, $e and $b: each method of ApiNames calls g.G(id, args),
 * each attribute reads g.A(id), and require(name) gives a plugin module whose methods call g.E
 * (g.ES for names ending in Sync). The host answers require with the module's method names, a
 * JSON array.
 */
public final class CoreBootstrap {

    private CoreBootstrap() {
    }

    /**
     * For a page web view.
     */
    public static String coreScript() {
        // $t.m maps api method names to ids and $t.a attribute names to ids; $f and the inner
        // function capture each id, since a plain loop variable would leave every closure with the
        // last one. Attributes are enumerable getters that ask the host on every read and have no
        // setter. require caches each module in $md, which must already exist; a falsy answer or
        // one starting with "error:" gives null and is not cached. Sync methods pass only the
        // module and method names, never the call's arguments.
        return "var api={};var $t=" + JsObjects.describe() + ";"
                + "var $f=function(id){return function(){return $b(g.G(id,$e(arguments)));};};"
                + "for(var n in $t.m){api[n]=$f($t.m[n]);}"
                + "for(var n in $t.a){(function(id){Object.defineProperty(api,n,{enumerable:true,"
                + "get:function(){return $b(g.A(id));}});})($t.a[n]);}"
                + "api.require=function(n){if($md[n]){return $md[n];}var d=g.require(n);"
                + "if(!d||d.indexOf('error:')===0){return null;}var m={},l=JSON.parse(d);"
                + "for(var i=0;i<l.length;i++){(function(f){m[f]=/Sync$/.test(f)?"
                + "function(){return $b(g.ES(n,f));}:function(){return $b(g.E(n,f,$e(arguments)));};})(l[i]);}"
                + "$md[n]=m;return m;};";
    }

    /**
     * For a script runtime without a page (engine pages): the same api.
     */
    public static String globalScript() {
        // Returns the same string, so a runtime without a page must also define g, $e, $b and $md
        // before running it.
        return coreScript();
    }
}
