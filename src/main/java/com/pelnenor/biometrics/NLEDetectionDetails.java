package com.pelnenor.biometrics;

/**
 * Face detection details: the face, when it was found, and its eye centres, nose tip and mouth
 * centre.
 */
public final class NLEDetectionDetails {

	public boolean faceAvailable;
	private final NLEFace face = new NLEFace();
	private final NLFeaturePoint leftEyeCenter = new NLFeaturePoint();
	private final NLFeaturePoint rightEyeCenter = new NLFeaturePoint();
	private final NLFeaturePoint noseTip = new NLFeaturePoint();
	private final NLFeaturePoint mouthCenter = new NLFeaturePoint();

	public NLEFace getFace() {
		return face;
	}

	public NLFeaturePoint getLeftEyeCenter() {
		return leftEyeCenter;
	}

	public NLFeaturePoint getRightEyeCenter() {
		return rightEyeCenter;
	}

	public NLFeaturePoint getNoseTip() {
		return noseTip;
	}

	public NLFeaturePoint getMouthCenter() {
		return mouthCenter;
	}

}
