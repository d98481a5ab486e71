/*
 * Grants one GLThread at a time ownership of the EGL context, storing the owner in the eglOwner
 * field of the thread it was built with. All three methods are synchronized on this object, the
 * monitor GLThread also waits on.
 */
package com.gardetia.wallpaper;

class RenderArbiter {
    final GLThread glThread;

    RenderArbiter(GLThread thread) {
        this.glThread = thread;
    }

    public synchronized void threadExited(GLThread thread) {
        thread.exited = true;
        if(this.glThread.eglOwner == thread) {
            this.glThread.eglOwner = null;
        }

        this.notifyAll();
    }

    public synchronized boolean tryAcquire(GLThread thread) {
        // Succeeds for the current owner or when no one owns it, and notifies on success.
        if(this.glThread.eglOwner == thread || this.glThread.eglOwner == null) {
            this.glThread.eglOwner = thread;
            this.notifyAll();
            return true;
        } else {
            return false;
        }
    }

    public synchronized void releaseOwner(GLThread thread) {
        if(this.glThread.eglOwner == thread) {
            this.glThread.eglOwner = null;
        }

        this.notifyAll();
    }
}
