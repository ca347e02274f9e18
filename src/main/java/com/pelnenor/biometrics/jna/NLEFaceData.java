/*
 * Maps a 32-byte native face record to an NLEFace and back: four ints for position and size, three
 * shorts for yaw, pitch and roll, and a double for confidence at offset 24. The static helpers
 * work on any pointer, and doGetObject and doSetObject apply them to this structure itself.
 */
package com.pelnenor.biometrics.jna;

import android.graphics.Rect;

import com.pelnenor.biometrics.NLEFace;
import com.pelnenor.biometrics.NLERotation;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Pointer;

public final class NLEFaceData extends NStructure<NLEFace> {
	
	static final int SIZE = 32;

	static void getObject(Pointer p, NLEFace value) {
		Rect rectangle = value.getRectangle();
		rectangle.left = p.getInt(0);
		rectangle.top = p.getInt(4);
		// The native record stores width and height, so right and bottom are rebuilt by adding
		// them: left 10 with width 50 gives right 60.
		rectangle.right = p.getInt(0) + p.getInt(8);
		rectangle.bottom = p.getInt(4) + p.getInt(12);
		NLERotation rotation = value.getRotation();
		rotation.yaw = p.getShort(16);
		rotation.pitch = p.getShort(16 + 2);
		rotation.roll = p.getShort(16 + 2 + 2);
		value.confidence = p.getDouble(16 + 2 + 2 + 2 + 2);
	}

	static void setObject(NLEFace value, Pointer p) {
		Rect rectangle = value.getRectangle();
		p.setInt(0, rectangle.left);
		p.setInt(4, rectangle.top);
		p.setInt(8, rectangle.right - rectangle.left);
		p.setInt(12, rectangle.bottom - rectangle.top);
		NLERotation rotation = value.getRotation();
		p.setShort(16, rotation.yaw);
		p.setShort(18, rotation.pitch);
		p.setShort(20, rotation.roll);
		p.setDouble(22 + 2, value.confidence);
	}

	@Override
	protected NLEFace doGetObject() {
		NLEFace value = new NLEFace();
		getObject(this, value);
		return value;
	}

	@Override
	protected void doSetObject(NLEFace value) {
		setObject(value, this);
	}

	public NLEFaceData() {
		super(SIZE);
	}

}
