package com.gardetia.Common;

import static org.junit.Assert.*;

import com.gardetia.stubs.StubGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class StageParticlesTest {
    GL10 gl;
    /**
     * Shared by the stage and the cache's own release at the end of each test.
     */
    ParticleCache cache = new ParticleCache();

    @Before
    public void setUp() {
        // BitmapUtil is static, so the view size and scale are fixed here for positions in
        // 720x1280 units at scale 1.
        BitmapUtil.viewWidth = 720;
        BitmapUtil.viewHeight = 1280;
        BitmapUtil.scaleX = BitmapUtil.scaleY = 1;
        gl = (GL10) new StubGL().gl;
    }

    @Test
    public void aHitParticleTurnsAndIsRemovedWhenItsLifeEnds() {
        // Sixteen levels at 255, the most one byte holds.
        int[] loud = new int[16];
        Arrays.fill(loud, 255);
        DanceStageBackground stage = new DanceStageBackground(RuntimeEnvironment.getApplication(), gl);
        stage.updateParticles(cache, loud); // 20 steps: loud music spawns particles
        Particle hit = null;
        for (Object o : cache.spriteList) {
            Particle p = (Particle) o;
            // The last matching particle is kept: type 16, mode 0, with more than 3 frames of life
            // left.
            if (p.type == 16 && p.mode == 0 && p.life > 3) hit = p;
        }
        assertNotNull(hit);
        // A hit on the particle's position cuts its life to 3.
        assertTrue(stage.isHit((int) hit.x, (int) hit.y));
        assertEquals(3, hit.life);
        stage.draw(gl, loud);
        assertEquals(17, hit.type); // two frames from the end it changes image
        stage.draw(gl, loud);
        assertTrue(cache.spriteList.contains(hit));
        stage.draw(gl, loud);
        assertFalse(cache.spriteList.contains(hit));
        stage.release(gl);
        cache.release(gl);
    }

    @Test
    public void anEvenLevelAtTheThresholdBurstsInEverySection() {
        int[] level = new int[16];
        Arrays.fill(level, 130); // each of the three sections averages 130, the burst threshold
        StageWall wall = new StageWall(RuntimeEnvironment.getApplication(), gl);
        wall.updateParticles(cache, level);
        wall.drawOverlay(gl, level);
        int bursts = 0;
        for (Object o : cache.spriteList) {
            Particle p = (Particle) o;
            if (p.active && (p.type == 19 || p.type == 20)) bursts++;
        }
        assertEquals(6, bursts); // two colours in each of the three sections
        wall.release(gl);
        cache.release(gl);
    }
}
