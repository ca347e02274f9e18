/*
 * Maps a Java BDIFFPExtendedData, a short code plus an NBuffer, to and from a native structure.
 * doSetObject rejects null input, then passes the code and the buffer's handle to a native create
 * call that fills this memory. doGetObject wraps the stored buffer handle as an NBuffer and reads
 * the code from offset 0.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.BDIFFPExtendedData;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class BDIFFPExtendedDataData extends NStructure<BDIFFPExtendedData> {

	static {
		Native.register(BDIFFPExtendedDataData.class, NBiometrics.NATIVE_LIBRARY);
	}
	
	private static native int BdifFPExtendedDataCreateN(int code, HNObject data, BDIFFPExtendedDataData extendedData);
	
	private static native int BdifFPExtendedDataDispose(Pointer pValue);
		
	public static void dispose(Pointer pValue) {
		NResult.check(BdifFPExtendedDataDispose(pValue));
	}
		
	public BDIFFPExtendedDataData() {
		// The 2-byte code is padded up to pointer width, then comes the buffer handle. That gives
		// 16 bytes on 64-bit and 8 on 32-bit.
		super(2 + (Native.POINTER_SIZE - 2) + Native.POINTER_SIZE);
	}
	
	protected void doDisposeContent() {
		// Passes this structure's memory to the native dispose function, and the result code is
		// checked.
		dispose(this);
	}
			
	@Override
	protected BDIFFPExtendedData doGetObject() {
		NBuffer buffer = NBuffer.fromHandle(new HNObject(getPointer(2 + (Native.POINTER_SIZE - 2))), NBuffer.class);
		// The code is read as a signed short, so a stored 0xFFFF comes back as -1.
		return new BDIFFPExtendedData(getShort(0), buffer);
	}
	
	@Override
	protected void doSetObject(BDIFFPExtendedData value) {
		// These checks throw a NullPointerException naming the missing argument before any native
		// call is made.
		if (value == null) {
			throw new NullPointerException("value");		
		}
		if (value.data == null) {
			throw new NullPointerException("data");
		}
		// The buffer's own handle is passed directly, with no temporary wrapper, because only
		// strings are wrapped in this package.
		NResult.check(BdifFPExtendedDataCreateN(value.code, value.data.getHandle(), this));
	}
}
