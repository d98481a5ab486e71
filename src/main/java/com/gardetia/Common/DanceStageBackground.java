/*
 * Animates a stage scene. A vertically flipped copy of the stage image is drawn row by row below
 * the stage with a moving sine ripple. Audio levels drive the spawning of coloured sprites that
 * glide in from the sides and fall, and text messages become glyph sprites that drop and bounce
 * around half the stage height. updateParticles must run first: it binds the shared ParticleCache,
 * builds the flipped texture, sets stageHeight and scrollRange, and pre-runs 20 particle steps.
 * Each frame, draw() ripples the rows, moves sprites and draws back sprites and glyphs, then
 * drawOverlay draws the front sprites.
 */
package com.gardetia.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.gardetia.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class DanceStageBackground extends RenderLayer {
	private final int baseIndex = 0, stepIndex = 1;
	/**
	 * Frames per ripple cycle: drawStageRows advances the phase by 360/30 = 12 degrees per frame
	 * and wraps frameCounter at this value.
	 */
	private final int cycleFrames = 30;
	/**
	 * Number of top ripple rows drawn with lowered alpha, 4 less per remaining band: row 0 gets
	 * 223 and row 7 gets 251.
	 */
	private final int fadeBands = 8;
	private final int fadeSteps = 8;
	private final int maxParticles = 400;
	/**
	 * Upper bound on spawn attempts per moveParticles call; each call tries 1 to 3.
	 */
	private final int spawnBurst = 3;
	/**
	 * Each pair is passed as the two colours of a new sprite; the second entry also inks message
	 * glyphs.
	 */
	private final int[][] colorPalette = new int[][] {
		{Color.rgb(229, 84, 185), Color.rgb(248, 202, 234)},
		{Color.rgb(53, 148, 208), Color.rgb(175, 218, 245)},
		{Color.rgb(209, 90, 43), Color.rgb(239, 196, 179)},
	};
	private Bitmap stageBitmap = null;
	private BitmapTexture stageTexture = null;
	private ParticleCache particleSystem = null;
	private int frameCounter = 0;
	/**
	 * Number of type 16/17 sprites this layer holds in the shared sprite list; every loop stops
	 * after visiting that many, so each create and removal must update it.
	 */
	private int particleCount = 0;
	private int stageHeight;
	/**
	 * Height below the stage, screenHeight minus stageHeight, filled by the rippled rows.
	 */
	private int scrollRange;
	/**
	 * Frames during which spawning is throttled and glyphs are drawn; onMessage sets it to 410,
	 * one more than the longest glyph life.
	 */
	private int textCountdown = 0;
	private int textLength = 0;
	/**
	 * Ink bounds per glyph, moved into textBitmap coordinates by onMessage and indexed by each
	 * glyph sprite's glyphIndex.
	 */
	private Rect[] glyphBounds = null;
	private Bitmap textBitmap = null;
	private BitmapTexture textTexture = null;

	public DanceStageBackground(Context context, GL10 gl) {
		super(context, gl, R.drawable.dance_stage2, false);
	}

	/**
	 * Advances this layer's sprites one frame, removes expired or off-screen ones, then spawns new
	 * ones with a chance that rises with the mean of the first 16 levels.
	 */
	private void moveParticles(int[] levels) {
		ArrayList<Particle> spriteList = particleSystem.spriteList;
		int average = 0;

		for (int i = 0; i < 16; i++)
			average += levels[i];

		average /= 16;

		// The +40 is a floor: with silent input a roll still passes at 40 or lower, 41 of 256
		// values.
		average += 40;

		int remainCount = particleCount;
		float edge = stageHeight / 2;
		int size = spriteList.size();

		// Other sprite types in the shared list are skipped, and remainCount ends the scan once
		// all of this layer's sprites were seen.
		for (int i = 0; i < size && remainCount != 0; i++) {
			Particle sprite = spriteList.get(i);

			if (!sprite.active
					|| (sprite.type != 16 && sprite.type != 17))
				continue;

			sprite.life--;
			sprite.x += sprite.vx;
			sprite.y += sprite.vy;
			sprite.vx += sprite.ax;

			// ax opposes vx from spawn, so equal signs mean vx has crossed zero; sideways motion
			// then stops for good.
			if (sprite.mode == 0) {
				// 移动
				if (Math.signum(sprite.ax) == Math.signum(sprite.vx)) { // 背离移动则停止
					sprite.vx = 0f;
					sprite.ax = 0f;
				}

				sprite.vy += sprite.ay;
			} else {
				// Glyph sprites bounce about edge: each bounce reverses ay and grows it by 7/5,
				// and each turning point cuts it to two thirds.
				if ((sprite.vy > 0 && sprite.vy + sprite.ay <= 0)
						|| (sprite.vy < 0 && sprite.vy + sprite.ay >= 0)) { // 速度过零则减小加速度
					sprite.vy += sprite.ay;
					sprite.ay = sprite.ay * 2.0f / 3.0f;
				} else {
					sprite.vy += sprite.ay;
					// 速度增大
					if (sprite.vy > 0 && sprite.ay > 0 && sprite.y >= edge) { // 在下半部以向下的速度向下移动，则反弹
						// 0.125 is the unscaled ay glyphs start with, so the first bounce derives
						// ay from arrival speed, e.g. vy 8 gives ay -0.5.
						if (sprite.ay == 0.125f)
							sprite.ay = -sprite.vy / 16;
						else
							sprite.ay = -sprite.ay * 7 / 5; // 每次碰撞，加速度*7/5
					} else if (sprite.vy < 0 && sprite.ay < 0
							&& sprite.y <= edge) { // 在上半部以向上的速度向上移动，则反弹
						sprite.ay = -sprite.ay * 7 / 5;
					}
				}
			}

			// Two frames before expiry the sprite becomes type 17; a touched sprite, cut to life 3
			// by isHit, also passes through this.
			if (sprite.life == 2) {
				particleSystem.updateSprite(context, gl, sprite,
						17, false);
			}

			if (sprite.life == 0 || sprite.y - sprite.height / 2 >= screenHeight) {
				// i-- stops the sprite shifted into slot i from being skipped.
				spriteList.remove(i--);
				size = spriteList.size();
				particleCount--;
			}

			--remainCount;
		}

		if (textCountdown > 0)
			textCountdown--;

		// 增加
		int num = (int) (Math.random() * spawnBurst) + 1;

		for (int i = 0; i < num; i++) {
			// All rolls must pass: with average 100 (mean level 60) and no message, an attempt
			// succeeds with about 101/256 times 101/256, near 16 percent; during a message a
			// further 56/256 roll applies.
			if ((int) (Math.random() * 256) <= average
					&& (int) (Math.random() * 256) <= 100
					&& (textCountdown <= 0 || (int) (Math.random() * 256) >= 200)) {
				int index = 0;

				// Index 0 half the time, otherwise 1 or 2 at a quarter each.
				if (Math.random() < 0.5)
					index = 0;
				else
					index = (int) (Math.random() * 2) + 1;

				Particle sprite = particleSystem.createSprite(context, gl,
						16, colorPalette[index][0],
						colorPalette[index][1], true);
				sprite.life = (int) (Math.random() * 30) + 30;

				sprite.mode = 0;

				// beat sets depth: it becomes phase (0.9 and above draws in front), gives size 10
				// to 25, widens the start height range, scales motion by 0.5 to 1 and sets alpha
				// 120 to 239.
				float beat = (float) Math.random();

				sprite.phase = beat;
				sprite.width = sprite.height = 10f + 15f * beat;

				// Starts just off the left or right edge moving inward at 4 to 6, with
				// acceleration pointing back out.
				if (Math.random() < 0.5) {
					sprite.x = -sprite.width / 2;
					sprite.vx = 4f + 2 * (float) Math.random();
					sprite.ax = -1.0f / 16;
				} else {
					sprite.x = screenWidth + sprite.width / 2;
					sprite.vx = -(4f + 2 * (float) Math.random());
					sprite.ax = 1.0f / 16;
				}

				sprite.y = stageHeight + scrollRange * beat;
				sprite.y = sprite.y * (float) Math.random() * 2.0f / 3.0f;
				sprite.vy = 0.0f;

				sprite.vx *= 0.5f + beat / 2.0f;
				sprite.ax *= 0.5f + beat / 2.0f;
				sprite.ay = 1.0f / 8 * (0.5f + beat / 2.0f);

				sprite.start();

				// 适配屏幕宽度
				sprite.ax *= AppHelper.defaultScale;
				sprite.ay *= AppHelper.defaultScale;

				sprite.alpha = (int) (beat * 120) + 120;

				particleCount++;
			}
		}
	}

	/**
	 * Fills the area below the stage row by row from the flipped texture, shifting each row's
	 * source by a sine whose phase depends on the row and frameCounter.
	 */
	private void drawStageRows(GL10 gl) {
		Rect targetRangeRect = new Rect();

		final float amplitude = 8;

		int baseRate = frameCounter * 360 / cycleFrames;
		int baseRange = scrollRange;

		int baseStage = stageHeight;

		for (int y = 0; y < baseRange; y++) {
			// Example with scrollRange 400 at frame 0: row 0 gives angle 182400, i.e. 240 degrees,
			// so delta is (int)(8 x -0.866 + 0.5) = -6 and sourceY = 6.
			int angle = (baseRange - y) * 456 / (y + 1) + baseRate;

			int delta = (int) (amplitude * (float) Math.sin(angle * Math.PI / 180.0) * (baseRange + y) / baseRange + 0.5);
			int sourceY;

			// A delta larger than y would give a negative source row, so such rows keep their own
			// row.
			if (y < delta)
				sourceY = y;
			else
				sourceY = y - delta;

			// Source rows past the texture height clamp to its last row.
			if (sourceY >= baseStage)
				sourceY = baseStage - 1;

			int alphaVal;

			if (y < fadeBands)
				alphaVal = 255 - (fadeBands - y) * 4;
			else
				alphaVal = 255;

			// The lower half is drawn as two-pixel strips; the extra y++ skips the covered row,
			// halving draw calls there.
			if (y >= baseRange / 2) {
				targetRangeRect.set(0, baseStage + y, screenWidth, baseStage
						+ y + 2);
				// The texture offset sits sourceY above the target row top, so a larger delta
				// pulls content from an earlier row of the flipped image.
				stageTexture.drawTextureInRect(gl, alphaVal, 0, baseStage + y
						- sourceY, targetRangeRect);
				y++;
			} else {
				targetRangeRect
						.set(0, baseStage + y, screenWidth, baseStage + y + 1);
				stageTexture.drawTextureInRect(gl, alphaVal, 0, baseStage + y
						- sourceY, targetRangeRect);
			}
		}

		frameCounter++;

		if (frameCounter >= cycleFrames)
			frameCounter = 0;
	}

	/**
	 * Draws sprites with phase below 0.9 from draw(); drawFrontParticles draws the rest from
	 * drawOverlay, so each sprite is drawn once per frame.
	 */
	private void drawBackParticles(GL10 gl) {
		ArrayList<Particle> spriteList = particleSystem.spriteList;

		int remainCount = particleCount;
		int count = spriteList.size();

		for (int i = 0; i < count && remainCount != 0; i++) {
			Particle sprite = spriteList.get(i);

			if (sprite.active
					&& (sprite.type == 16 || sprite.type == 17)) {
				if (sprite.phase < 0.9f) {
					// Scale is wanted width over bitmap width, so a 25-pixel sprite from a
					// 50-pixel bitmap draws at 0.5.
					sprite.texture.draw(gl, sprite.alpha, sprite.x, sprite.y,
							sprite.angle, sprite.width / sprite.bitmap.getWidth());
				}

				remainCount--;
			}
		}
	}

	/**
	 * Includes every glyph sprite, since onMessage gives them phase 1.
	 */
	private void drawFrontParticles(GL10 gl) {
		ArrayList<Particle> spriteList = particleSystem.spriteList;

		int remainCount = particleCount;
		int count = spriteList.size();

		for (int i = 0; i < count && remainCount != 0; i++) {
			Particle sprite = spriteList.get(i);

			if (sprite.active
					&& (sprite.type == 16 || sprite.type == 17)) {
				if (sprite.phase >= 0.9f) {
					sprite.texture.draw(gl, sprite.alpha, sprite.x, sprite.y,
							sprite.angle, sprite.width / sprite.bitmap.getWidth());
				}

				remainCount--;
			}
		}
	}

	/**
	 * Draws each glyph from textTexture into a rect of the glyph's size centred on the sprite; the
	 * offset puts the glyph's textBitmap centre at the sprite position.
	 */
	private void drawTextParticles(GL10 gl) {
		Rect rect = new Rect();

		ArrayList<Particle> spriteList = particleSystem.spriteList;

		int remainCount = particleCount;
		int count = spriteList.size();

		for (int i = 0; i < count && remainCount != 0; i++) {
			Particle sprite = spriteList.get(i);

			if (sprite.active
					&& (sprite.type == 16 || sprite.type == 17)) {
				if (sprite.type == 16 && sprite.mode == 1) {
					// glyphIndex fits glyphBounds because onMessage demotes all older glyph
					// sprites to mode 0 before replacing the array.
					Rect bounds = glyphBounds[sprite.glyphIndex];
					rect.set((int) (sprite.x - bounds.width() / 2 - 0.5),
							(int) (sprite.y - bounds.height() / 2 - 0.5),
							(int) (sprite.x + bounds.width() / 2 + 0.5),
							(int) (sprite.y + bounds.height() / 2 + 0.5));
					textTexture.drawTextureInRect(gl, sprite.alpha,
							(int) (sprite.x - bounds.centerX() + 0.5),
							(int) (sprite.y - bounds.centerY() + 0.5), rect);
				}

				remainCount--;
			}
		}
	}

	/**
	 * Must run before draw, isHit or onMessage, which all use particleSystem. Both source and
	 * flipped bitmaps are recycled after upload, so this runs once per loaded bitmap.
	 */
	@Override
	public void updateParticles(ParticleCache particleCache, int[] levels) {
		this.particleSystem = particleCache;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		stageBitmap = Bitmap.createBitmap(width, height,
				bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(stageBitmap);
		Matrix m = new Matrix();

		// 上下翻转舞台图
		m.setPolyToPoly(new float[]{
				0, 0, width, 0, width, height, 0, height
		}, 0, new float[]{
				0, height, width, height, width, 0, 0, 0
		}, 0, 4);

		canvas.drawBitmap(bitmap, m, null);

		stageTexture = new BitmapTexture(gl, stageBitmap);

		stageBitmap.recycle();
		stageBitmap = null;

		stageHeight = bitmap.getHeight();
		scrollRange = screenHeight - stageHeight;

		bitmap.recycle();
		bitmap = null;
		System.gc();

		frameCounter = 0;
		textCountdown = 0;
		particleCount = 0;

		// Twenty warm-up steps put sprites on screen before the first frame.
		for (int i = 0; i < 20; i++)
			moveParticles(levels);

		textLength = 0;
	}

	/**
	 * Existing glyphs are released to mode 0, then up to 30 characters are measured into cells
	 * until the row would exceed screenWidth, drawn into a new textBitmap and each given a falling
	 * mode 1 sprite.
	 */
	@Override
	public void onMessage(String text) {
		{
			ArrayList<Particle> spriteList = particleSystem.spriteList;

			int remainCount = particleCount;
			int count = spriteList.size();

			for (int i = 0; i < count && remainCount != 0; i++) {
				Particle sprite = spriteList.get(i);

				if (sprite.active
						&& (sprite.type == 16 || sprite.type == 17)) {
					if (sprite.mode == 1) {
						// Released glyphs die within 3 to 6 frames unless already at 5 or less.
						if(sprite.life > 5)
							sprite.life = (int) (Math.random() * 4) + 3;

						sprite.mode = 0;
					}

					remainCount--;
				}
			}

			textLength = 0;

			int length = text.length();

			if (length != 0) {
				Paint paint = new Paint();

				paint.setTextSize(AppHelper.defaultCellHeight);
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);

				textLength = Math.min(length, 30);
				glyphBounds = new Rect[textLength];

				int totalWidth = 0;
				int rectTop = 0, rectBottom = 0;

				for (int i = 0; i < textLength; i++) {
					glyphBounds[i] = new Rect();

					paint.getTextBounds(text, i, i + 1, glyphBounds[i]);
					// Each cell is twice the larger ink dimension: a glyph 12 wide and 16 tall
					// takes 32 pixels.
					count = Math.max(glyphBounds[i].width(), glyphBounds[i]
							.height()) * 2;

					if (totalWidth + count > screenWidth) {
						textLength = i;
						break;
					}

					rectTop = Math.min(rectTop, glyphBounds[i].top);
					rectBottom = Math.max(rectBottom, glyphBounds[i].bottom);
					totalWidth += count;
				}

				// No glyph fits or none has ink height; textLength may stay non-zero, but no glyph
				// sprites exist then.
				if (totalWidth == 0 || rectBottom - rectTop == 0)
					return;

				// Height spans ascent and descent or the ink, whichever reaches further, so
				// drawing at baseline -drawTop keeps each glyph inside the bitmap.
				int drawTop = (int) (Math.min(paint.ascent(), rectTop) - 0.5);
				int drawBottom = (int) (Math.max(paint.descent(), rectBottom) + 0.5);
				int totalHeight = drawBottom - drawTop;

				int baseX = (screenWidth - totalWidth + count / 2) / 2;
				int baseY = 0;

				if (textBitmap != null) {
					textBitmap.recycle();
					textBitmap = null;
				}

				textBitmap = Bitmap.createBitmap(totalWidth, totalHeight,
						Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(textBitmap);
				int rightX = 0;

				for (int i = 0; i < textLength; i++) {
					int index = 0;

					if (Math.random() < 0.5)
						index = 0;
					else
						index = (int) (Math.random() * 2) + 1;

					Particle sprite = particleSystem.createSprite(context, gl,
							16, colorPalette[index][0],
							colorPalette[index][1], true);
					sprite.life = (int) (Math.random() * 10) + 400;
					sprite.mode = 1;

					// 画
					paint.setColor(colorPalette[index][1]);
					// Each glyph's ink starts at rightX; the offset below moves its bounds to
					// match, which drawTextParticles relies on.
					canvas.drawText(text, i, i + 1, rightX
							- glyphBounds[i].left, baseY - drawTop, paint);

					// 调整边界
					glyphBounds[i].offset(rightX - glyphBounds[i].left, baseY
							- drawTop);

					count = Math.max(glyphBounds[i].width(), glyphBounds[i]
							.height()) * 2;

					sprite.x = baseX + glyphBounds[i].centerX();
					// Glyphs start 5 to 45 pixels above the top plus half their height; ay stays
					// unscaled at exactly 1/8 so moveParticles can detect the first bounce.
					sprite.y = -(5 + 40 * (float) Math.random() + glyphBounds[i]
							.height() / 2);
					sprite.vx = 0f;
					sprite.vy = 4f;
					sprite.ay = 1.0f / 8f;
					sprite.width = sprite.height = count;
					sprite.phase = 1.0f;

					// 适配屏幕宽度
					sprite.vy *= AppHelper.defaultScale;

					sprite.alpha = (int) (Math.random() * 60) + 180;

					sprite.glyphIndex = i;

					particleCount++;

					rightX += count;
				}

				if (textTexture != null)
					textTexture.release(gl);

				textTexture = new BitmapTexture(gl, textBitmap);
				textCountdown = 8 + 400 + 2;
			}
		}
	}

	/**
	 * Frees textures on the given context and recycles remaining bitmaps, nulling each field so a
	 * repeat call skips them.
	 */
	@Override
	public void release(GL10 gl) {
		super.release(gl);

		if (stageBitmap != null) {
			stageBitmap.recycle();
			stageBitmap = null;
		}

		if (stageTexture != null) {
			stageTexture.release(gl);
			stageTexture = null;
		}

		if (textBitmap != null) {
			textBitmap.recycle();
			textBitmap = null;
		}

		if (textTexture != null) {
			textTexture.release(gl);
			textTexture = null;
		}
	}

	/**
	 * Sprites move before back sprites and glyphs are drawn, and drawOverlay later draws front
	 * sprites at those same positions.
	 */
	@Override
	public void draw(GL10 gl, int[] levels) {
		super.draw(gl, null);
		drawStageRows(gl);

		{
			moveParticles(levels);
			drawBackParticles(gl);

			if (textCountdown > 0 && textLength > 0)
				drawTextParticles(gl);
		}
	}

	/**
	 * A touch within 30 pixels of a mode 0 sprite cuts its life to 3, so it turns type 17 next
	 * frame and is removed two frames later; returns true if any was cut. Glyphs ignore touches.
	 */
	@Override
	public boolean isHit(int x, int y) {
		ArrayList<Particle> spriteList = particleSystem.spriteList;
		{
			boolean hit = false;
			int remainCount = particleCount;
			int count = spriteList.size();

			for (int i = 0; i < count && remainCount != 0; i++) {
				Particle sprite = spriteList.get(i);

				if (sprite.active
						&& (sprite.type == 16 || sprite.type == 17)) {
					if (sprite.mode == 0) {
						if (x >= sprite.x - sprite.width / 2 - 30
								&& y >= sprite.y - sprite.height / 2 - 30
								&& x < sprite.x + sprite.width / 2 + 30
								&& y < sprite.y + sprite.height / 2 + 30) {
							if (sprite.life > 3) {
								sprite.life = 3;
								hit = true;
							}
						}
					}

					remainCount--;
				}
			}

			return hit;
		}
	}

	@Override
	public void drawOverlay(GL10 gl, int[] levels) {
		{
			drawFrontParticles(gl);
		}
	}
}
