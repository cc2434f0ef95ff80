// Stand-in for the J2V8 library (com.eclipsesource.v8), over Rhino: a Java method called from JS.
package com.eclipsesource.v8;

/**
 * A Java method that JS calls, with the JS this as receiver and the arguments as an array. The
 * result goes back to JS as V8.toJs turns it.
 */
public interface JavaCallback {

    Object invoke(V8Object receiver, V8Array parameters);
}
