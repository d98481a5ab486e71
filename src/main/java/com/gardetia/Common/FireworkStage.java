/*
 * Runs a particle show over a stage background. Red sparks drift right across the lower middle of
 * the screen. Gold and white particles fly in from near the origin, orbit an ellipse, and then
 * either fade out or fly to points sampled from a rendered text message so that together they
 * spell it. Sparks (types 4–7) and particles (types 1–2) share the cache's spriteList, and
 * m_numFireworks and m_numParticles count each group so that loops can stop early. The cache is
 * stored only by updateParticles(ParticleCache, int[]), so that call must come before draw,
 * onMessage or isHit. onMessage fills m_Points and m_arPointFree, and rising particles claim those
 * points one at a time.
 */
package com.gardetia.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.gardetia.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FireworkStage extends RenderLayer {
	/**
	 * Modes for type 1 and 2 particles, in the order they pass through them: ballistic flight from
	 * the start corner, orbiting, flying to a text point, parked on it, and fading out.
	 */
	private final int stateStart = 0,
                      stateRise = 1,
                      stateToPoint = 2,
                      stateAtPoint = 3,
                      stateSettle = 4;
	/**
	 * Caps the number of text points and sizes both point arrays.
	 */
	private final int maxParticles = 300;
	private ParticleCache system = null;
	private int m_numFireworks = 0;
	private int m_numParticles = 0;
	private int m_numPoints = 0;
	private int m_numPointsReached = 0;
	/**
	 * Counts text points not yet claimed by a rising particle, while m_numPointsReached counts
	 * particles that have arrived.
	 */
	private int m_numPointsTo = 0;

	private boolean m_isText = false;
	private float[][] m_Points = null;
	/**
	 * Holds 1 while the point at the same index in m_Points is unclaimed and 0 once a particle
	 * heads for it.
	 */
	private byte[] m_arPointFree = null;
	private int nFrames = 0;

	private int[] m_ParticleColorCount = { 0, 0, 0, 0, 0 };
	private String stageName = "StageSun";

	/**
	 * Stops scanning after visiting m_numFireworks sparks, because that counter tracks how many
	 * spark entries the shared list holds.
	 */
	private void updateSparks(int[] arVolume) {
		ArrayList<Particle> arSprite = system.spriteList;
		int nNum = m_numFireworks;
		int nLen = arSprite.size();
		for (int i = 0; i < nLen && nNum != 0; i++) {
			Particle aSprite = arSprite.get(i);
			if (aSprite.active && aSprite.type >= 4 && aSprite.type <= 7) {
				aSprite.life--;
				// update position
				aSprite.x += aSprite.vx;
				aSprite.y += aSprite.vy;

				// update dimension
				aSprite.width += aSprite.widthGrowth;
				aSprite.height += aSprite.heightGrowth;

				// update angle
				aSprite.angleExact += aSprite.spin;
				// Adding 0.5 before truncating rounds the non-negative accumulated angle to the
				// nearest degree.
				aSprite.angle = (int) (aSprite.angleExact + 0.5);

				// update alpha
				aSprite.alpha += aSprite.alphaStep;
				// When fade-in hits the peak, the step is re-aimed so that alpha falls from
				// alphaMax to about zero over the remaining life; the life check avoids dividing
				// by zero.
				if (aSprite.alpha > aSprite.alphaMax) {
					aSprite.alpha = aSprite.alphaMax;
					if (aSprite.life != 0) {
						aSprite.alphaStep = -(aSprite.alphaMax + aSprite.life / 2)
								/ aSprite.life;
					}
				}

				// check if it should be destructed
				if (aSprite.life == 0 || aSprite.alpha <= 0
						|| aSprite.x - aSprite.width / 2 >= screenWidth) {
					// Stepping i back keeps the element that shifted into slot i from being
					// skipped.
					arSprite.remove(i);
					i--;
					nLen = arSprite.size();
					m_numFireworks--;
				}
				nNum--;
			}
		}

		// Sparks spawn in a band from half to 0.7 of the screen height, with rangeY two-thirds of
		// the way down it. For example, a height of 800 gives midY 400, deltaY 160 and rangeY 506.
		int midY = screenHeight * 4 / 8, deltaY = screenHeight / 5, rangeY = midY
				+ deltaY * 2 / 3;
		// Makes 2 to 4 spawn attempts per frame, and each one goes ahead only with a chance of
		// about 100 in 255.
		int nNumLen = (int) (Math.random() * 3) + 2;
		for (int i = 0; i < nNumLen; i++) {
			if (Math.random() * 255 > 100) {
				continue;
			}
			int type = (int) (Math.random() * 4) + 4;
			Particle aSprite = system.createSprite(context,
					gl, type, Color.rgb(255, 80, 82),
					false);
			aSprite.life = (int) (Math.random() * 20) + 20;
			// Start x lies in [-20, screenWidth - 40), so some sparks enter from just off the left
			// edge.
			aSprite.x = (float) (Math.random() * (screenWidth - 20)) - 20.0f;
			aSprite.y = midY + (float) (Math.random() * deltaY);
			aSprite.width = (float) (40 + Math.random() * 20);
			aSprite.height = aSprite.width;
			// The growth per frame equals the starting size divided by life, so a spark doubles in
			// size by the end of its life.
			aSprite.widthGrowth = aSprite.width / aSprite.life;
			aSprite.heightGrowth = aSprite.height / aSprite.life;
			aSprite.vx = 0.5f + (float) (Math.random() * 0.5);
			aSprite.vy = 0f;
			aSprite.angleExact = aSprite.angle = (int) (Math.random() * 360);
			// higher spin for short-life sprite
			aSprite.spin = (float) (((Math.random() * 25) + 5) / aSprite.life);
			if (Math.random() < 0.5) {
				aSprite.spin = -aSprite.spin;
			}

			int y = (int) (aSprite.y + 0.5);
			// alphaMax peaks at 200 at rangeY and falls linearly toward 140 near the band edges,
			// while the exact edge rows get 60. With the numbers above, y 453 gives 200 -
			// 53*60/106 = 170.
			if (y == midY || y == midY + deltaY) {
				aSprite.alphaMax = 60;
			} else {
				if (y < rangeY) {
					aSprite.alphaMax = 200 - (rangeY - y) * 60
							/ (rangeY - midY);
				} else {
					aSprite.alphaMax = 200 - (y - rangeY) * 60
							/ (midY + deltaY - rangeY);
				}
			}

			// The start alpha and the step are both about 2*alphaMax/life, so the peak comes at
			// roughly half the life. For example, alphaMax 200 and life 40 give a step of about
			// 10.
			aSprite.alphaStep = aSprite.alpha = ((aSprite.alphaMax * 2)
					+ aSprite.life / 2)
					/ aSprite.life;
			aSprite.start();
			m_numFireworks++;
		}
	}

	private void drawSparks(GL10 pGL) {
		ArrayList<Particle> arSprite = system.spriteList;
		int nNum = m_numFireworks;
		int nLen = arSprite.size();
		for (int i = 0; i < nLen && nNum != 0; i++) {
			Particle aSprite = arSprite.get(i);
			if (aSprite.active && aSprite.type >= 4 && aSprite.type <= 7) {
				// The scale is the wanted width divided by the bitmap's pixel width.
				aSprite.texture.draw(pGL, aSprite.alpha, aSprite.x, aSprite.y,
						aSprite.angle, aSprite.width
								/ aSprite.bitmap.getWidth());
				nNum--;
			}
		}
	}

	private void updateParticles(int[] arVolume) {
		ArrayList<Particle> arSprite = system.spriteList;
		int dwAvgVolume = 0;
		// Reads the first 16 volume entries, so arVolume needs at least 16 elements. A louder
		// average raises nLowerLimit, which lets more new particles through below.
		for (int i = 0; i < 16; i++) {
			dwAvgVolume += arVolume[i];
		}
		dwAvgVolume /= 16;
		int nLowerLimit = 40 + dwAvgVolume;
		// The orbit is an ellipse centred at (midX, beginY) with horizontal radius rangeX and
		// vertical radius rangeY; beginY sits 2/3 + 1/8 of the way down the screen.
		float midY = screenHeight * 2 / 3.0f, rangeX = screenWidth * 9 / 20.0f, rangeY = screenHeight / 8.0f, midX = screenWidth / 2.0f, beginY = midY
				+ rangeY;
		// Locally update all the particles in array
		int nNum = m_numParticles;
		int nLen = arSprite.size();

		for (int i = 0; i < nLen && nNum != 0; i++) {
			Particle aSprite = arSprite.get(i);
			if (aSprite.active
					&& (aSprite.type == 2 || aSprite.type == 1)) {
				// update state
				if (aSprite.life <= 5 && aSprite.mode == stateToPoint) {
					if (aSprite.life == 0) {
						aSprite.x = aSprite.xTo;
						aSprite.y = aSprite.yTo;
						aSprite.vx = aSprite.vy = 0;
						aSprite.mode = stateAtPoint;

						// An arrived particle parks at its point with a very large life; when every
						// point has been reached, all of them get 60 to 69 frames, so the text
						// holds and then breaks up together.
						aSprite.life = 65536;
						aSprite.widthGrowth = aSprite.heightGrowth = 0;
						m_numPointsReached++;
						if (m_numPointsReached == m_numPoints) {
							int nNumK = m_numParticles;
							for (int k = 0; k < nLen && nNumK != 0; k++) {
								Particle aSpriteK = arSprite.get(k);

								if (aSpriteK.active
										&& (aSpriteK.type == 2 || aSpriteK.type == 1)) {
									if (aSpriteK.mode == stateAtPoint) {
										aSpriteK.life = 60 + (int) (Math
												.random() * 10);
									}
									nNumK--;
								}
							}
						}
					} else if (aSprite.life == 1) {
						aSprite.vx = (aSprite.xTo - aSprite.x);
						aSprite.vy = (aSprite.yTo - aSprite.y);
						aSprite.ax = aSprite.ay = 0;
					} else if (aSprite.life == 5) {
						// Solves x + life*vx + ax*life*(life+1)/2 = xTo for a constant
						// acceleration, treating the velocity gained over the remaining frames as
						// a triangular sum.
						aSprite.ax = (aSprite.xTo - aSprite.x - aSprite.vx
								* aSprite.life)
								/ (aSprite.life * (aSprite.life + 1) / 2);
						aSprite.ay = (aSprite.yTo - aSprite.y - aSprite.vy
								* aSprite.life)
								/ (aSprite.life * (aSprite.life + 1) / 2);
					}
				} else if (aSprite.life == 0) {
					switch (aSprite.mode) {
					case stateStart:
						aSprite.mode = stateRise;
						// Converts the position to polar form around (midX, beginY). y is scaled
						// by rangeX/rangeY so the ellipse becomes a circle; polarAngle is in tenths
						// of a degree, with 0 straight up and 900 horizontal.
						float tempX = (aSprite.x - midX), tempY = (beginY - aSprite.y)
								* rangeX / rangeY;
						if (tempX == 0) {
							aSprite.polarAngle = 0;
							aSprite.radius = tempY;
						} else if (tempY == 0) {
							aSprite.polarAngle = 900;
							aSprite.radius = tempX;
						} else {
							// atan yields -900 to 900 tenths of a degree, and adding 1800 to
							// negatives keeps the angle in 0 to 1800. For example, tempX 50 and
							// tempY 50 give 450.
							aSprite.polarAngle = (int) (Math.atan(tempX
									/ tempY) * 1800 / (float) Math.PI);
							if (aSprite.polarAngle < 0) {
								aSprite.polarAngle += 1800;
							}
							aSprite.radius = (float) Math.sqrt(tempX * tempX
									+ tempY * tempY);
						}
						// Smaller radii turn faster: the step is 30 at the centre and 15 at radius
						// rangeX.
						aSprite.polarStep = 15
								+ (int) (15.0f
										* (rangeX - aSprite.radius) / rangeX);
						aSprite.vy = -aSprite.vy * aSprite.damping;
						aSprite.bounceOffset = 0;
						// Life is the number of frames needed to sweep from the current angle to a
						// random stop angle between 1500 and 2100, with at least 5 frames. For
						// example, (1800 - 450) / 22 = 61.
						aSprite.life = ((2100 - (int) (Math.random() * 600) - aSprite.polarAngle) / aSprite.polarStep);
						aSprite.life = Math.max(aSprite.life, 5);
						break;
					case stateRise:
						if (m_isText && m_numPointsTo > 0) {
							// Picks a point index in proportion to how far along the final 600
							// tenths of arc the particle is. If that point is taken, it scans
							// forward and then from zero; m_numPointsTo > 0 means some point is
							// still free.
							int pTar = Math.min(Math.max((2100 - aSprite.polarAngle)
									* m_numPoints / 600, 0), m_numPoints - 1);
							if (m_arPointFree[pTar] == 0) {
								for (; pTar < m_numPoints; pTar++)
									if (m_arPointFree[pTar] == 1)
										break;
								if (pTar == m_numPoints
										|| m_arPointFree[pTar] == 0) {
									for (pTar = 0; pTar < m_numPoints; pTar++)
										if (m_arPointFree[pTar] == 1)
											break;
								}
							}
							m_numPointsTo--;
							aSprite.xTo = m_Points[pTar][0];
							aSprite.yTo = m_Points[pTar][1];
							m_arPointFree[pTar] = 0;

							aSprite.mode = stateToPoint;

							// The flight lasts 10 frames plus the distance from where the particle
							// will be in 10 frames to the target, measured in frames at its
							// current speed, plus 0 to 4 random frames.
							float curX = aSprite.x + aSprite.vx * 10, curY = aSprite.y
									+ aSprite.vy * 10;
							curX = curX - aSprite.xTo;
							curY = curY - aSprite.yTo;
							float count = (float) Math.sqrt(curX * curX
									+ curY * curY)
									/ (float) Math.sqrt(aSprite.vx * aSprite.vx
											+ aSprite.vy * aSprite.vy);

							aSprite.life = 10 + (int) (count) + (int) (Math.random() * 5);
							aSprite.ax = (aSprite.xTo - aSprite.x - aSprite.vx
									* aSprite.life)
									/ (aSprite.life * (aSprite.life + 1) / 2);
							aSprite.ay = (aSprite.yTo - aSprite.y - aSprite.vy
									* aSprite.life)
									/ (aSprite.life * (aSprite.life + 1) / 2);

							aSprite.alphaMax = 160 + (int) (Math.random() * 20);
							aSprite.alphaMin = 100 + (int) (Math.random() * 10);

							// Shrinks by about a third of its size over the flight.
							aSprite.widthGrowth = -aSprite.width
									/ (aSprite.life * 3);
							aSprite.heightGrowth = -aSprite.height
									/ (aSprite.life * 3);
						} else {
							aSprite.mode = stateSettle;
							aSprite.life = 10 + (int) (Math.random() * 10);
							aSprite.alphaStep = -(aSprite.alpha + aSprite.life / 2)
									/ aSprite.life;
							// Capping the step at -1 makes alpha fall every frame, even when it is
							// already small.
							aSprite.alphaStep = Math.min(aSprite.alphaStep, -1);
							// Decelerates to half the current velocity over the settle life and
							// shrinks by about half.
							aSprite.ax = -aSprite.vx / (aSprite.life * 2);
							aSprite.ay = -aSprite.vy / (aSprite.life * 2);
							aSprite.widthGrowth = -aSprite.width
									/ (aSprite.life * 2);
							aSprite.heightGrowth = -aSprite.height
									/ (aSprite.life * 2);
						}
						break;
					case stateAtPoint:
						// A parked particle whose hold has run out clears text mode, which lets
						// ordinary spawning resume; the other parked particles settle as their own
						// lives reach zero.
						m_isText = false;
						aSprite.mode = stateSettle;
						aSprite.life = 10 + (int) (Math.random() * 20);
						aSprite.alphaStep = -(aSprite.alpha + aSprite.life / 2)
								/ aSprite.life;
						aSprite.alphaStep = Math.min(aSprite.alphaStep, -1);
						aSprite.ax = 0;
						aSprite.vx = aSprite.vy = 0;
						// Stops the particle and lets it fall under a small random gravity while
						// it shrinks to nothing.
						aSprite.ay = 0.125f + (float) Math.random() / 8;
						aSprite.widthGrowth = -aSprite.width / aSprite.life;
						aSprite.heightGrowth = -aSprite.height / aSprite.life;
						break;
					}
				}

				aSprite.life--;
				// update position, velocity
				if (aSprite.mode == stateRise) {
					float oldX = aSprite.x, oldY = aSprite.y;
					aSprite.polarAngle += aSprite.polarStep;
					// Adding 5 centres the tenth-degree before converting it to radians. The next
					// two assignments invert the polar mapping above, scaling the vertical radius
					// back by rangeY/rangeX.
					float angle = ((float) aSprite.polarAngle + 5) / 10 * (float)Math.PI / 180.0f;
					float sin = (float)Math.sin(angle), cos = (float)Math.cos(angle);

					aSprite.x = midX
							+ sin * aSprite.radius;
					aSprite.y = beginY - cos
							* aSprite.radius * rangeY / rangeX;

					// bounceOffset stacks a bounce on top of the orbital y; when it crosses
					// above zero it is reset and vy reverses with damping, so it acts like a
					// ground.
					aSprite.bounceOffset += aSprite.vy;
					aSprite.vx += aSprite.ax;
					aSprite.vy += aSprite.ay;
					if (aSprite.bounceOffset > 0) {
						aSprite.bounceOffset = 0;
						aSprite.vy = -aSprite.vy * aSprite.damping;
					}
					aSprite.y += aSprite.bounceOffset;

					// On the last orbit frame, the velocity becomes the last frame's displacement
					// so the next mode continues the motion smoothly.
					if (aSprite.life == 0) {
						aSprite.vx = aSprite.x - oldX;
						aSprite.vy = aSprite.y - oldY;
					}
				} else {
					aSprite.x += aSprite.vx;
					aSprite.y += aSprite.vy;

					aSprite.vx += aSprite.ax;
					aSprite.vy += aSprite.ay;
				}

				aSprite.width += aSprite.widthGrowth;
				aSprite.height += aSprite.heightGrowth;

				// Wrapping keeps the angle within (-360, 360).
				if (aSprite.spin != 0) {
					aSprite.angle += aSprite.spin;
					if (aSprite.angle >= 360) {
						aSprite.angle -= 360;
					} else if (aSprite.angle <= -360) {
						aSprite.angle += 360;
					}
				}

				// Outside settle mode, alpha pulses between alphaMin and alphaMax by reflecting
				// the step at either bound; in settle mode it only decays.
				if (aSprite.mode != stateSettle) {
					if ((aSprite.alpha + aSprite.alphaStep) > aSprite.alphaMax) {
						aSprite.alpha = aSprite.alphaMax + aSprite.alphaStep;
						aSprite.alphaStep = -aSprite.alphaStep;
					} else if ((aSprite.alpha + aSprite.alphaStep) < aSprite.alphaMin) {
						aSprite.alpha = aSprite.alphaMin + aSprite.alphaStep;
						aSprite.alphaStep = -aSprite.alphaStep;
					}
				}
				aSprite.alpha += aSprite.alphaStep;
				if ((aSprite.life == 0 && aSprite.mode == stateSettle)
						|| aSprite.alpha <= 0) {
					arSprite.remove(i);
					i--;
					nLen = arSprite.size();
					m_numParticles--;
				}
				nNum--;
			}
		}

		// Spawns while not in text mode, or while there are fewer particles than text points. In
		// text mode the volume test below is skipped, so up to 3 particles start each frame.
		if (!m_isText || m_numParticles < m_numPoints) {
			nNum = (int) (Math.random() * 4);
			for (int i = 0; i < nNum; i++) {
				if (!m_isText
						&& ((int) (Math.random() * 256) >= nLowerLimit || (int) (Math
								.random() * 256) >= 200)) {
					continue;
				}

				int type = ((int) (Math.random() * 2) == 0 ? 2 : 1);
				Particle aSprite = system
						.createSprite(
								context, gl, type,
								((Math.random() < 0.5) ? Color.rgb(222, 195, 66)
										: Color.rgb(255, 255, 255)), false);
				// Position
				int nStartX = (int) ((int) (Math.random() * 40) * AppHelper.defaultScale);
				aSprite.x = nStartX;
				aSprite.y = 0;
				aSprite.width = 6 + (float) Math.random() * 10;
				aSprite.height = aSprite.width;
				// Dimension
				aSprite.widthGrowth = aSprite.heightGrowth = (0.375f / 3);
				// Velocity
				aSprite.vy = 0.5f + (float) Math.random() / 8;
				aSprite.ay = (0.125f / 3);

				aSprite.start();

				// number of frames of the flight, from the root of the quadratic
				float b = 1 + 12 * 4 * aSprite.vy, discriminant = (float) Math
						.sqrt(b * b - -48 * midY * 4);
				int t = (int) ((-b + discriminant) / 2);
				if (t <= 0) {
					t = (int) ((-b - discriminant) / 2);
				}
				// Aims the particle at screenWidth/2 + 15*scale + nStartX after t frames, so each
				// start offset lands at a matching offset right of centre.
				aSprite.vx = (screenWidth / 2 + 15 * AppHelper.defaultScale + nStartX * 2 - aSprite.x)
						/ t;
				// Life is t + 2 plus a random extra of up to about nStartX/6 frames.
				aSprite.life = 2 + t + (int) (Math.random() * (nStartX + 1) / 6);
				// Fast-forwards a random number of frames in closed form, so that new particles
				// appear partway along their path and not all at the corner.
				int nDelay = (int) (Math.random() * (aSprite.life / 2));
				if (nDelay > 0) {
					aSprite.width += nDelay * aSprite.widthGrowth;
					aSprite.height += nDelay * aSprite.heightGrowth;
					aSprite.x += nDelay * aSprite.vx;
					aSprite.y += nDelay * aSprite.vy
							+ (nDelay + 1) * nDelay / 2 * aSprite.ay;
					aSprite.vx += nDelay * aSprite.ax;
					aSprite.vy += nDelay * aSprite.ay;
					aSprite.life -= nDelay;
				}

				if (type == 1) {
					aSprite.angle = (int) (Math.random() * 360);
					aSprite.spin = 3 + (int) (Math.random() * 4);
					if (Math.random() < 0.5) {
						aSprite.spin = -aSprite.spin;
					}
				}

				// Starts faint and pulses between random bounds once the alpha update runs.
				aSprite.alpha = 10;
				aSprite.alphaMax = 100 + (int) (Math.random() * 100);
				aSprite.alphaMin = 20 + (int) (Math.random() * 60);
				aSprite.alphaStep = 5 + (int) (Math.random() * 15);
				aSprite.damping = 0.125f + (float) Math.random() / 6;
				aSprite.mode = stateStart;

				m_numParticles++;
			}
		}
	}

	private void drawNearParticles(GL10 pGL) {
		ArrayList<Particle> arSprite = system.spriteList;
		// Additive blending lets overlapping particles brighten, and premultiplied blending is
		// restored afterwards.
		BitmapTexture.setAdditiveBlend(pGL);
		int nNum = m_numParticles;
		int nLen = arSprite.size();
		for (int i = 0; i < nLen && nNum != 0; i++) {
			Particle aSprite = arSprite.get(i);
			if (aSprite.active
					&& (aSprite.type == 1 || aSprite.type == 2)) {
				// Draws only the first half of the orbit (0 to 900 tenths) here; the rest is left
				// to drawFarParticles, which runs from drawOverlay.
				if (aSprite.polarAngle <= 900) {
					aSprite.texture.draw(pGL, aSprite.alpha, aSprite.x,
							aSprite.y, aSprite.angle, aSprite.width
									/ aSprite.bitmap.getWidth());
				}
				nNum--;
			}
		}
		BitmapTexture.setPremultipliedBlend(pGL);
	}

	private void drawFarParticles(GL10 pGL) {
		ArrayList<Particle> arSprite = system.spriteList;
		BitmapTexture.setAdditiveBlend(pGL);
		int nNum = m_numParticles;
		int nLen = arSprite.size();
		for (int i = 0; i < nLen && nNum != 0; i++) {
			Particle aSprite = arSprite.get(i);
			if (aSprite.active
					&& (aSprite.type == 1 || aSprite.type == 2)) {
				if (aSprite.polarAngle > 900) {
					aSprite.texture.draw(pGL, aSprite.alpha, aSprite.x,
							aSprite.y, aSprite.angle, aSprite.width
									/ aSprite.bitmap.getWidth());
				}
				nNum--;
			}
		}
		BitmapTexture.setPremultipliedBlend(pGL);
	}

	public FireworkStage(Context pContext, GL10 pGL) {
		super(pContext, pGL, R.drawable.dance_stage1, true);
	}

	/**
	 * Stores the cache, resets every counter, allocates the point arrays and runs 10 update frames
	 * so the show starts already populated.
	 */
	@Override
	public void updateParticles(ParticleCache pParticleSystem, int[] arVolume) {
		system = pParticleSystem;
		m_numFireworks = 0;
		m_numParticles = 0;
		m_isText = false;
		m_numPoints = 0;
		m_numPointsReached = 0;
		m_numPointsTo = 0;

		m_Points = new float[maxParticles][2];
		m_arPointFree = new byte[maxParticles];

		for (int i = 0; i < 10; i++) {
			updateParticles(arVolume);
		}
	}

	@Override
	public void onMessage(String szMessage) {
		// Any text being shown is first broken up: flying and parked particles switch to falling
		// and fading, and all point counters reset. An empty message then stops there.
		ArrayList<Particle> arSprite = system.spriteList;
		if (m_isText) {
			int nNum = m_numParticles;
			int nLen = arSprite.size();
			for (int i = 0; i < nLen && nNum != 0; i++) {
				Particle aSprite = arSprite.get(i);
				if (aSprite.active
						&& (aSprite.type == 1 || aSprite.type == 2)) {
					if (aSprite.mode == stateAtPoint || aSprite.mode == stateToPoint) {
						aSprite.mode = stateSettle;
						aSprite.life = 10 + (int) (Math.random() * 10);
						aSprite.alphaStep = -(aSprite.alpha + aSprite.life / 2)
								/ aSprite.life;
						aSprite.alphaStep = Math.min(aSprite.alphaStep, -1);
						aSprite.ax = 0;
						aSprite.vx = aSprite.vy = 0;
						aSprite.ay = 0.125f * AppHelper.defaultScale;
						aSprite.widthGrowth = -aSprite.width / aSprite.life;
						aSprite.heightGrowth = -aSprite.height / aSprite.life;
					}
					nNum--;
				}
			}
			m_numPoints = 0;
			m_numPointsReached = 0;
			m_numPointsTo = 0;
			m_isText = false;
		}
		if (szMessage.length() == 0) {
			return;
		}
		// The text is rendered at 14 px, and each pixel later becomes fSize screen units, so the
		// text's height ends up near 30% of the screen. For example, a height of 800 gives fSize ≈
		// 17.1.
		float fSize = screenHeight * 0.3f / 14.0f;
		Paint textPaint = new Paint();
		textPaint.setTextSize(14.0f);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		Rect rc = new Rect();
		textPaint.getTextBounds(szMessage, 0, szMessage.length(), rc);
		int cx = rc.width(), cy = rc.height() + 1;
		if (cx <= 0 || cy <= 0) {
			return;
		}

		int nLen = szMessage.length();
		// If the scaled text would be wider than the screen, only the leading characters whose
		// summed scaled width fits are kept, and cx shrinks to their pixel width.
		if (cx * fSize > screenWidth) {
			float w = 0;
			float[] widths = new float[nLen];
			textPaint.getTextWidths(szMessage, widths);
			for (int j = 0; j < nLen; j++) {
				w += widths[j];
				if (w * fSize > screenWidth) {
					cx = (int) (w - widths[j] + 0.5);
					nLen = j;
					break;
				}
			}
		}

		Canvas bitmapCanvas = new Canvas();
		Bitmap textBitmap = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[cx * cy];
		bitmapCanvas.setBitmap(textBitmap);
		bitmapCanvas.drawColor(Color.BLACK);
		bitmapCanvas.drawText(szMessage, 0, nLen, -rc.left, -rc.top,
				textPaint);
		textBitmap.getPixels(pixels, 0, cx, 0, 0, cx, cy);
		textBitmap.recycle();
		System.gc();
		int nCount = 0;
		for (int i = cx * cy - 1; i > 0; i--) {
			// Masking with 0xff takes the blue byte of the ARGB pixel; the text is white on black,
			// so values above 150 mark text pixels.
			int dCurColor = pixels[i] & 0xff;
			if (dCurColor > 150) {
				nCount++;
			}
		}
		if (nCount == 0) {
			return;
		}
		m_numPoints = Math.min(nCount, maxParticles);
		// Thins the sampling so that about maxParticles points are kept. For example, 600 bright
		// pixels give a probability of 0.5.
		float fProbability = (float) m_numPoints / nCount;

		// Offsets centre the scaled text on the screen.
		float translateX = (screenWidth - cx * fSize) / 2, translateY = (screenHeight - cy * fSize) / 2;
		nCount = 0;
		nLen = 0;
		for (int i = 0; i < cy && nCount < maxParticles; i++) {
			for (int j = 0; j < cx; j++) {
				// nLen now serves as the running row-major pixel index.
				int dCurColor = pixels[nLen] & 0xff;
				if (dCurColor > 150
						&& (fProbability == 1 || Math.random() < fProbability)) {
					m_Points[nCount][0] = j * fSize + translateX;
					m_Points[nCount][1] = i * fSize + translateY;
					nCount++;
					if (nCount >= maxParticles) {
						break;
					}
				}
				nLen++;
			}
		}

		// Random thinning can keep fewer points than expected, so the counters take the actual
		// number sampled.
		m_numPoints = nCount;
		m_numPointsTo = nCount;
		m_numPointsReached = 0;

		for (int i = 0; i < nCount; i++) {
			m_arPointFree[i] = 1;
		}

		m_isText = true;
	}

	@Override
	public void release(GL10 pGL) {
		super.release(pGL);
		m_Points = null;
		m_arPointFree = null;
	}

	@Override
	public void draw(GL10 pGL, int[] arVolume) {
		super.draw(pGL, null);

		// Updates come before drawing so each frame shows the current positions; the far particles
		// are drawn later by drawOverlay.
		updateSparks(arVolume);
		updateParticles(arVolume);

		drawSparks(pGL);
		drawNearParticles(pGL);
	}

	@Override
	public boolean isHit(int x, int y) {
		// A tap adds one falling, fading particle at the touch point and always reports a hit.
		int pID = ((Math.random() < 0.5) ? 1 : 2);
		Particle aSprite = system.createSprite(context,
				gl, pID, ((Math.random() < 0.5) ? Color.rgb(222, 195, 66)
						: Color.rgb(255, 255, 255)), false);
		aSprite.mode = stateSettle;
		aSprite.life = 30 + (int) (Math.random() * 10);
		aSprite.alpha = aSprite.alphaMax = 150 + (int) (Math.random() * 50);
		aSprite.alphaMin = 0;
		// Spreads the fade from the start alpha to about zero over the particle's life.
		aSprite.alphaStep = -(aSprite.alpha + aSprite.life / 2) / aSprite.life;
		aSprite.x = x;
		aSprite.y = y;
		aSprite.ax = 0;
		aSprite.vx = aSprite.vy = 0;
		aSprite.ay = 0.125f * AppHelper.defaultScale;
		// An angle of 1800 places the particle on the far side, so drawFarParticles draws it.
		aSprite.polarAngle = 1800;
		if (pID == 1) {
			aSprite.angle = (int) (Math.random() * 360);
			aSprite.spin = 3 + (int) (Math.random() * 4);
		}
		aSprite.width = aSprite.height = 20 + (float) Math.random() * 10;
		aSprite.width *= AppHelper.defaultScale;
		aSprite.height *= AppHelper.defaultScale;
		aSprite.widthGrowth = -aSprite.width / aSprite.life;
		aSprite.heightGrowth = -aSprite.height / aSprite.life;
		aSprite.start();

		m_numParticles++;
		return true;
	}

	@Override
	public void drawOverlay(GL10 pGL, int[] arVolume) {
		drawFarParticles(pGL);
	}
}
