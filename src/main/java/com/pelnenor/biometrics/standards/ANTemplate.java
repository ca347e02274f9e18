/*
 * Builds a native ANSI/NIST transaction and exposes its records as a read-only collection whose
 * add method still appends. The constructor creates an empty native transaction, and each
 * collection call goes to the native record count, get-by-index or add function on the owner's
 * handle. The registration also lists ANRecord and each of the record subclasses in this package.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * An ANSI/NIST transaction: the owner of its records.
 */
public final class ANTemplate extends NObject {

	static {
		Native.register(ANTemplate.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANTemplateTypeOf(rhValue); }
		}, ANTemplate.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANTemplate(handle, false); }
		}, ANRecord.class, ANType8Record.class, ANType9Record.class, ANFImageBinaryRecord.class,
				ANFPImageASCIIBinaryRecord.class, ANType14Record.class);
	}

	/**
	 * The records of a transaction, in their order. Adding a record makes this transaction its
	 * owner.
	 */
	public static final class RecordCollection extends NObjectReadOnlyCollection<ANRecord> {

		private RecordCollection(ANTemplate owner) {
			super(ANRecord.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return ANTemplateGetRecord(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANTemplateGetRecordCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<ANRecord> array, int count) {
			// None of the native functions declared here returns all records at once, so this
			// override throws UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// Maps an ANTemplate target to its records collection; a target of any other type
			// throws ClassCastException at the cast.
			return target -> ((ANTemplate) target).getRecords();
		}

		@Override
		public boolean add(ANRecord record) {
			// A failing native add goes through NResult.check before true is returned. The Java
			// side does nothing to stop the same record from being added twice.
			NResult.check(ANTemplateAddRecord(getOwner().getHandle(), toHandle(record)));
			return true;
		}
	}

	private static native int ANTemplateTypeOf(HNObjectByReference rhValue);
	private static native int ANTemplateCreate(HNObjectByReference rhValue);
	private static native int ANTemplateGetRecordCount(HNObject handle, IntByReference rValue);
	private static native int ANTemplateGetRecord(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int ANTemplateAddRecord(HNObject handle, HNObject hRecord);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANTemplateCreate(rhValue));
		return rhValue.getValue();
	}

	private final RecordCollection records = new RecordCollection(this);

	private ANTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates an empty transaction.
	 */
	public ANTemplate() {
		// create returns a fresh handle, so the wrapper is built with claimHandle true.
		this(create(), true);
	}

	public RecordCollection getRecords() {
		return records;
	}

}
