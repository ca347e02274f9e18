/*
 * Holds one diary segment as public mutable fields: an identifier, a track channel list kept as an
 * NArray, start and end times as longs, and a comment. When the class loads, it binds its native
 * type-of function to the biometrics library and registers itself with NTypeMap next to
 * ANDiaryInformationData. nativeTypeOf calls that function, checks the result code and wraps the
 * returned handle in an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANDiaryInformationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANDiaryInformation {

	private static native int ANDiaryInformationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDiaryInformationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Should fromHandle throw, hValue stays non-null and the finally block unrefs it, so
			// the handle is not leaked.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(ANDiaryInformation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANDiaryInformationTypeOf(rhValue);
			}
		}, ANDiaryInformation.class, ANDiaryInformationData.class);
	}

	public int segmentIdentifier;
	public NArray trackChannelList;
	public long relativeStartTime;
	public long relativeEndTime;
	public String comment;

	public ANDiaryInformation() {
		this(0, null, 0, 0, null);
	}

	public ANDiaryInformation(int segmentIdentifier, NArray trackChannelList, long relativeStartTime, long relativeEndTime, String comment) {
		this.segmentIdentifier = segmentIdentifier;
		this.trackChannelList = trackChannelList;
		this.relativeStartTime = relativeStartTime;
		this.relativeEndTime = relativeEndTime;
		this.comment = comment;
	}

}
