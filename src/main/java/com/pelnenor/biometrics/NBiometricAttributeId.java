/*
 * Maps biometric attribute identifiers to and from the integer codes the native library uses. Each
 * constant stores its code. The static block builds a code-to-constant lookup and registers the
 * enum with NTypeMap. get turns a native code back into a constant, and getValue gives the code to
 * pass to native calls. The codes are not contiguous (1–19, 200–207, 299, 380–382, 400–421,
 * 540–547, 560–565, 580–582, 600–609), so the ordinal cannot stand in for the code.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum NBiometricAttributeId implements NEnum {

	QUALITY(1),
	DETECTION_CONFIDENCE(2),
	LIVENESS(3),
	OCCLUSION(4),
	RESOLUTION(5),
	MOTION_BLUR(6),
	COMPRESSION_ARTIFACTS(7),
	OVEREXPOSURE(8),
	UNDEREXPOSURE(9),
	GRAYSCALE_DENSITY(10),
	SHARPNESS(11),
	CONTRAST(12),
	BACKGROUND_UNIFORMITY(13),
	SATURATION(14),
	NOISE(15),
	WASHED_OUT(16),
	PIXELATION(17),
	INTERLACE(18),
	LIVENESS_QUALITY(19),
	TOO_WET(200),
	TOO_DRY(201),
	PRESSED_TOO_HARD(202),
	PRESSED_TOO_SOFT(203),
	FINGER_TIP(204),
	SLAP_WRONG_HAND(205),
	SLAP_UNNATURAL_HAND_GEOMETRY(206),
	SLAP_FINGER_ANGLE_TOO_DIFFERENT(207),
	GHOST_FINGER(299),
	NFIQ_10(380),
	NFIQ_20(381),
	NFIQ_21(382),
	AGE(400),
	POSE(401),
	EYES_OPEN(402),
	DARK_GLASSES(403),
	GLASSES(404),
	MOUTH_OPEN(405),
	BEARD(406),
	MUSTACHE(407),
	HEAD_COVERING(408),
	HEAVY_FRAME_GLASSES(409),
	LOOKING_AWAY(410),
	RED_EYE(411),
	FACE_DARKNESS(412),
	SKIN_TONE(413),
	SKIN_REFLECTION(414),
	GLASSES_REFLECTION(415),
	FACE_MASK(416),
	ADDITIONAL_FACES_DETECTED(417),
	GENDER_MALE(418),
	GENDER_FEMALE(419),
	SMILE(420),
	TOKEN_IMAGE_QUALITY(421),
	EMOTION_NEUTRAL(540),
	EMOTION_ANGER(541),
	EMOTION_CONTEMPT(542),
	EMOTION_DISGUST(543),
	EMOTION_FEAR(544),
	EMOTION_HAPPINESS(545),
	EMOTION_SADNESS(546),
	EMOTION_SURPRISE(547),
	ETHNICITY_WHITE(560),
	ETHNICITY_BLACK(561),
	ETHNICITY_ASIAN(562),
	ETHNICITY_INDIAN(563),
	ETHNICITY_HISPANIC(564),
	ETHNICITY_ARABIAN(565),
	EYES_SIZE(580),
	NOSE_SIZE(581),
	MOUTH_SIZE(582),
	USABLE_IRIS_AREA(600),
	IRIS_SCLERA_CONTRAST(601),
	IRIS_PUPIL_CONTRAST(602),
	PUPIL_BOUNDARY_CIRCULARITY(603),
	IRIS_BOUNDARY_CIRCULARITY(604),
	GRAYSCALE_UTILISATION(605),
	PUPIL_TO_IRIS_RATIO(606),
	IRIS_PUPIL_CONCENTRICITY(607),
	MARGIN_ADEQUACY(608),
	COSMETIC_LENSES(609);

	/**
	 * The native integer code, set once by the constructor.
	 */
	private int value;
	private static final Map<Integer, NBiometricAttributeId> lookup;

	static {
		// Enum constants are built before the rest of the static block runs, so the lookup sees
		// all of them.
		lookup = NTypes.getEnumMap(NBiometricAttributeId.class);
		Native.register(NBiometricAttributeId.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricAttributeIdTypeOf(rhValue); }
		}, NBiometricAttributeId.class);
	}

	private static native int NBiometricAttributeIdTypeOf(HNObjectByReference rhValue);

	private NBiometricAttributeId(int value) {
		this.value = value;
	}

	/**
	 * Gets {@link NType} of this class.
	 *
	 * @return {@link NType} of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricAttributeIdTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Finds the constant whose code equals value; for example, get(380) gives NFIQ_10 and get(19)
	 * gives LIVENESS_QUALITY.
	 */
	public static NBiometricAttributeId get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
