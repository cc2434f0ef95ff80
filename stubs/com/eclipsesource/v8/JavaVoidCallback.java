// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a Java method called from JS
// that gives back nothing.
package com.eclipsesource.v8;

/**
 * A Java method that JS calls, with the JS this as receiver and the arguments as an array; JS
 * gets undefined back.
 */
public interface JavaVoidCallback {

    void invoke(V8Object receiver, V8Array parameters);
}
