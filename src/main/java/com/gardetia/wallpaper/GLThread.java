/*
 * Runs an EGL render loop on its own thread while other threads report surface, size, pause and
 * resume or queue events. Each pass settles context and surface state inside a wait loop on the
 * arbiter. Then, outside the lock, it either runs queued events or creates a surface if needed,
 * calls the renderer's surface callbacks, and draws and swaps one frame. Flags shared with callers
 * are guarded by the arbiter's monitor, which carries every wait and wake-up; the event list is
 * guarded by the thread object itself.
 */
package com.gardetia.wallpaper;

import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {
    /**
     * Held context owner, changed only by the arbiter.
     */
    GLThread eglOwner;
    private EglHelper eglHelper;
    public  SurfaceHolder surfaceHolder;
    private  Renderer renderer;
    private ArrayList<Runnable> eventQueue;
    private boolean sizeChanged;
    private ConfigChooser configChooser;
    private final RenderArbiter arbiter = new RenderArbiter(this);
    private boolean surfaceReleased;
    private boolean hasEglContext;
    public boolean exited;
    private boolean hasSurface;
    private ContextFactory contextFactory;
    private boolean paused;
    private SurfaceFactory surfaceFactory;
    private int width;
    private int height;
    private GLWrapper glWrapper;
    private boolean renderRequested;
    private boolean releaseRequested;
    /**
     * 1 draws on every pass the conditions allow; 0 draws only when renderRequested is set.
     */
    private int renderMode;

    GLThread(Renderer renderer, ConfigChooser configChooser, ContextFactory contextFactory, SurfaceFactory surfaceFactory, GLWrapper glWrapper) {
        this.eventQueue = new ArrayList<Runnable>();
        // A 0×0 size keeps the loop waiting until setSize; the true flags then give a new surface
        // and one first frame.
        this.sizeChanged = true;
        this.exited = false;
        this.width = 0;
        this.height = 0;
        this.renderRequested = true;
        this.renderMode = 1;
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    /**
     * Does nothing unless a context is held, so repeated calls on each paused pass change nothing.
     */
    private void releaseEglContext() {
        if(this.hasEglContext) {
            this.hasEglContext = false;
            this.eglHelper.releaseContext();
            this.arbiter.releaseOwner(this);
        }

    }

    private void renderLoop() throws InterruptedException {
        this.eglHelper = new EglHelper(this.configChooser, this.contextFactory, this.surfaceFactory, this.glWrapper);

        try {
            boolean surfaceChangedPending = true;
            boolean surfaceCreatedPending = true;
            GL10 gl = null;

            while(true) {
                if(this.shouldExit()) {
                    return;
                }

                boolean lockEglContext;
                boolean createEglSurface;
                boolean runEvents;
                int w;
                int h;

                synchronized(this.arbiter) {
                    lockEglContext = false;

                    while(true) {
                        if(this.paused) {
                            this.releaseEglContext();
                        }

                        // Losing the surface releases the context once and sets surfaceReleased,
                        // which is what onSurfaceDestroyed waits for.
                        if(!this.hasSurface) {
                            if(!this.surfaceReleased) {
                                this.releaseEglContext();
                                this.surfaceReleased = true;
                                this.arbiter.notifyAll();
                            }
                        } else if(!this.paused && !this.hasEglContext && this.arbiter.tryAcquire(this)) {
                            this.hasEglContext = true;
                            this.eglHelper.start();
                            this.renderRequested = true;
                            lockEglContext = true;
                        }

                        if(this.exited) {
                            return;
                        }

                        // Queued events come before drawing; the zero size keeps this pass from
                        // drawing.
                        if(this.releaseRequested) {
                            this.releaseRequested = false;
                            runEvents = true;
                            createEglSurface = false;
                            w = 0;
                            h = 0;
                            break;
                        }

                        // Any unmet precondition parks the thread until a setter notifies, e.g.
                        // width is still 0 before the first setSize.
                        if(this.paused || !this.hasSurface || !this.hasEglContext || this.width <= 0 || this.height <= 0 || !this.renderRequested && this.renderMode != 1) {
                            this.arbiter.wait();
                        } else {
                            // The size is copied so the renderer gets one consistent pair after
                            // the lock is released.
                            createEglSurface = this.sizeChanged;
                            w = this.width;
                            h = this.height;
                            this.sizeChanged = false;
                            this.renderRequested = false;
                            // A surface that returned after release needs a new EGL surface;
                            // clearing the flag re-arms the onSurfaceDestroyed handshake.
                            if(this.hasSurface && this.surfaceReleased) {
                                this.surfaceReleased = false;
                                this.arbiter.notifyAll();
                                createEglSurface = true;
                            }
                            runEvents = false;
                            break;
                        }
                    }
                }

                // Events run outside the lock in queue order, with an exit check after each;
                // continue returns to the state checks before any frame.
                if(runEvents) {
                    while(true) {
                        Runnable event = pollEvent();
                        if(event == null) {
                            break;
                        }

                        event.run();
                        if(this.shouldExit()) {
                            return;
                        }
                    }
                    continue;
                }

                // A fresh context has no surface or GL state, so both are rebuilt.
                if(lockEglContext) {
                    createEglSurface = true;
                    surfaceCreatedPending = true;
                }

                if(createEglSurface) {
                    gl = (GL10) this.eglHelper.createSurface(this.surfaceHolder);
                    // No GL: the thread was interrupted while it waited for a surface, and ends.
                    if(gl == null) {
                        return;
                    }
                    surfaceChangedPending = true;
                }

                if(surfaceCreatedPending) {
                    this.renderer.onSurfaceCreated(gl, this.eglHelper.eglConfig);
                    surfaceCreatedPending = false;
                }

                if(surfaceChangedPending) {
                    this.renderer.onSurfaceChanged(gl, w, h);
                    surfaceChangedPending = false;
                }

                if(w > 0 && h > 0) {
                    // Example: a 20 ms draw sleeps 30 ms, and a 70 ms draw sleeps the 1 ms floor;
                    // interrupting the sleep ends the thread.
                    long startTime = System.currentTimeMillis();
                    this.renderer.onDrawFrame(gl);
                    this.eglHelper.swap();
                    // Keeps each frame at about 50 ms, sleeping at least 1 ms
                    Thread.sleep((long)Math.max(1.0, 50.0 - (System.currentTimeMillis() - startTime)));
                }
            }
        } finally {
            // Runs however the loop ends, including an InterruptedException from wait or sleep.
            synchronized(this.arbiter) {
                this.releaseEglContext();
                this.eglHelper.finish();
            }
        }
    }

    private boolean shouldExit() {
        synchronized(this.arbiter) {
            return this.exited;
        }
    }

    /**
     * Takes from the head, so events run first in, first out; returns null when empty.
     */
    private Runnable pollEvent() {
        synchronized(this) {
            return (this.eventQueue.size() > 0)?this.eventQueue.remove(0):null;
        }
    }

    /**
     * Queues an event for the render thread and wakes it; the loop runs queued events before its
     * next frame.
     */
    public void queueEvent(Runnable event) {
        // The two locks are taken one after the other, not nested; the flag is set after the add
        // so the woken loop finds the event.
        synchronized(this) {
            this.eventQueue.add(event);
        }
        synchronized(this.arbiter) {
            this.releaseRequested = true;
            this.arbiter.notifyAll();
        }
    }

    /**
     * Blocks until the loop has released the context, or the thread has stopped or is exiting; an
     * interrupt is restored and the wait retried.
     */
    public void onSurfaceDestroyed() {
        synchronized(this.arbiter) {
            this.hasSurface = false;
            this.arbiter.notifyAll();
            while(!this.surfaceReleased && this.isAlive() && !this.exited) {
                try {
                    this.arbiter.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void setRenderMode(int mode) {
        // Only 0 and 1 pass; a switch to 1 notifies, since a waiting loop may now draw.
        if(mode >= 0 && mode <= 1) {
            synchronized(this.arbiter) {
                this.renderMode = mode;
                if(mode == 1) {
                    this.arbiter.notifyAll();
                }

            }
        } else {
            throw new IllegalArgumentException("renderMode");
        }
    }

    public void setSize(int width_, int height_) {
        synchronized(this.arbiter) {
            this.width = width_;
            this.height = height_;
            this.sizeChanged = true;
            this.arbiter.notifyAll();
        }
    }

    public void setSurface(SurfaceHolder holder) {
        // Written before hasSurface is set under the lock, so the loop sees this holder once it
        // sees hasSurface.
        this.surfaceHolder = holder;
        synchronized(this.arbiter) {
            this.hasSurface = true;
            this.arbiter.notifyAll();
        }
    }

    public void onPause() {
        synchronized(this.arbiter) {
            this.paused = true;
            this.arbiter.notifyAll();
        }
    }

    public void onResume() {
        synchronized(this.arbiter) {
            this.paused = false;
            // Guarantees a frame after resume even in mode 0.
            this.renderRequested = true;
            this.arbiter.notifyAll();
        }
    }

    /**
     * Calling this from the render thread itself would make join wait forever. The interrupt
     * wakes a thread that still waits for its window surface.
     */
    public void requestExitAndWait() {
        synchronized(this.arbiter) {
            this.exited = true;
            this.arbiter.notifyAll();
        }
        this.interrupt();

        try {
            this.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }

    @Override
    public void run() {
        this.setName("GLThread " + this.getId());

        try {
            // An InterruptedException ends the thread quietly; threadExited then sets exited,
            // frees ownership and wakes onSurfaceDestroyed waiters.
            this.renderLoop();
        } catch (InterruptedException e) {
            return;
        } finally {
            this.arbiter.threadExited(this);
        }

    }
}
