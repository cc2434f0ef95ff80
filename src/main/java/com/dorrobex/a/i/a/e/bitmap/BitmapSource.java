/*
 * Declares what an ImageLoader reads its bitmap from, and T is the type of bitmap that load
 * returns.
 */
package com.dorrobex.a.i.a.e.bitmap;

/**
 * Where an ImageLoader takes its bitmap from. load gives null when there is none.
 */
interface BitmapSource<T> {

    T load();
}
