package com.pelnenor.biometrics.view;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Outline shapes that NFaceView scales onto its overlay: liveness prompts and ICAO arrows. Each
 * call gives a new path, as callers transform the one they get.
 */
final class NGraphicComponents {

	private NGraphicComponents() {
	}

	/**
	 * A ring with a cross through it: where the head is to turn to.
	 */
	static Path getTargetPath() {
		Path path = new Path();
		path.addCircle(50, 50, 40, Path.Direction.CW);
		path.addCircle(50, 50, 15, Path.Direction.CW);
		path.moveTo(50, 0);
		path.lineTo(50, 100);
		path.moveTo(0, 50);
		path.lineTo(100, 50);
		return path;
	}

	/**
	 * A head outline with a nose pointing right: where the head is now.
	 */
	static Path getArrowPath() {
		Path path = new Path();
		path.addOval(new RectF(10, 0, 80, 100), Path.Direction.CW);
		path.moveTo(80, 40);
		path.lineTo(100, 55);
		path.lineTo(80, 60);
		return path;
	}

	/**
	 * An eye: two arcs with the pupil between them.
	 */
	static Path getBlinkPath() {
		Path path = new Path();
		path.moveTo(0, 30);
		path.quadTo(50, -10, 100, 30);
		path.quadTo(50, 70, 0, 30);
		path.addCircle(50, 30, 12, Path.Direction.CW);
		return path;
	}

	/**
	 * A quarter arc with its head at the upper end.
	 */
	static Path getRollPath() {
		Path path = new Path();
		path.addArc(new RectF(0, 0, 100, 100), 180, 90);
		path.moveTo(40, -10);
		path.lineTo(50, 0);
		path.lineTo(40, 10);
		return path;
	}

	/**
	 * A flat arc seen from above with its head at the left.
	 */
	static Path getYawPath() {
		Path path = new Path();
		path.moveTo(100, 40);
		path.quadTo(50, 0, 0, 40);
		path.moveTo(0, 40);
		path.lineTo(15, 20);
		path.moveTo(0, 40);
		path.lineTo(22, 45);
		return path;
	}

	/**
	 * A straight arrow pointing left.
	 */
	static Path getMovePath() {
		Path path = new Path();
		path.moveTo(100, 20);
		path.lineTo(30, 20);
		path.lineTo(30, 0);
		path.lineTo(0, 30);
		path.lineTo(30, 60);
		path.lineTo(30, 40);
		path.lineTo(100, 40);
		path.close();
		return path;
	}

	/**
	 * A flat arc seen from the side with its head at the top.
	 */
	static Path getPitchPath() {
		Path path = new Path();
		path.moveTo(40, 100);
		path.quadTo(0, 50, 40, 0);
		path.moveTo(40, 0);
		path.lineTo(20, 15);
		path.moveTo(40, 0);
		path.lineTo(45, 22);
		return path;
	}

}
