/*
 * wrap receives a GL interface and returns the one to use in its place.
 */
package com.gardetia.wallpaper;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper {
    GL wrap(GL gl);
}
