/*
 * Wraps a native biographic data schema object and its list of elements. The static block binds
 * the native functions and registers the class with NTypeMap. Schemas come from the public
 * constructor, which makes a new native object, or from parse and tryParse, which run the native
 * parser. Each schema owns one ElementCollection, which forwards list operations to native
 * functions by the schema's handle. Every native call returns a status code that NResult.check
 * turns into an exception, and handles from out-parameters are released in finally blocks unless a
 * Java wrapper has taken them over.
 */
package com.pelnenor.biometrics;

import com.pelnenor.biometrics.jna.NBiographicDataElementData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Represents biographic data schema.
 *
 * @see NBiographicDataElement
 */
public final class NBiographicDataSchema extends NObject {

	static {
		// Binds each private static native method to the library function of the same name; this
		// must run before any of them is called.
		Native.register(NBiographicDataSchema.class, NBiometrics.NATIVE_LIBRARY);
		// Records the native type function and a factory that wraps existing handles, so code
		// elsewhere can build this class from a bare handle.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiographicDataSchemaTypeOf(rhValue); }
		}, NBiographicDataSchema.class, new NObject.FromHandle() {

			// Wraps a handle that already exists with claimHandle false, whereas the public
			// constructor passes true for the handle it has just created.
			public NObject fromHandle(HNObject handle) { return new NBiographicDataSchema(handle, false); }
		}, new Class<?>[] {NBiographicDataElement.class, NDBType.class});
	}

	/**
	 * Represents collection of biographic data elements.
	 *
	 * @see NBiographicDataSchema#getElements()
	 */
	public static final class ElementCollection extends NStructureCollection<NBiographicDataElement, NBiographicDataElementData> {

		/**
		 * Ties the collection to one schema; every native method below receives that schema's
		 * handle.
		 */
		ElementCollection(NBiographicDataSchema owner) {
			super(NBiographicDataElement.class, NBiographicDataElementData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NBiographicDataElementData value) {
			return NBiographicDataSchemaGetElement(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NBiographicDataElement, NBiographicDataElementData> values, int valuesLength) {
			// Bulk read into a caller-supplied array has no native counterpart here;
			// supportsGetAllOut returns true for the out-array form in getAllOutNative.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// The native side allocates the element array and reports its length through
			// rValueCount.
			return NBiographicDataSchemaGetElements(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, NBiographicDataElementData value) {
			return NBiographicDataSchemaSetElement(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NBiographicDataElementData value) {
			// Appending goes through addWithOutIndexNative, which also reports the new element's
			// index; supportsAddWithOutIndex returns true for it.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NBiographicDataElementData value, IntByReference rIndex) {
			return NBiographicDataSchemaAddElement(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, NBiographicDataElementData value) {
			// Inserts at the given index rather than appending.
			return NBiographicDataSchemaInsertElement(handle, index, value);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No conversion from a plain object to an element is provided, so this throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NBiographicDataSchemaGetElementCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity is the native storage reserved for elements, separate from the element
			// count that sizeNative reports.
			return NBiographicDataSchemaGetElementCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NBiographicDataSchemaSetElementCapacity(handle, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NBiographicDataSchemaRemoveElementAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Removing a range has no native counterpart; removeNative removes one index at a
			// time.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NBiographicDataSchemaClearElements(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Collection-changed notifications are not wired to native code, so subscribing or
			// unsubscribing throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

	}

	/**
	 * Each native function returns a status code, and results come back through the ByReference
	 * out-parameters.
	 */
	private static native int NBiographicDataSchemaTypeOf(HNObjectByReference rhValue);

	private static native int NBiographicDataSchemaCreate(HNObjectByReference rhValue);
	/**
	 * Unlike ParseN, this reports parse success in rResult instead of through the status code.
	 */
	private static native int NBiographicDataSchemaTryParseN(HNString value, HNString format, HNObjectByReference rhValue, BooleanByReference rResult);
	private static native int NBiographicDataSchemaParseN(HNString value, HNString format, HNObjectByReference rhValue);
	private static native int NBiographicDataSchemaGetElementCount(HNObject handle, IntByReference rValue);
	private static native int NBiographicDataSchemaGetElement(HNObject handle, int index, NBiographicDataElementData value);
	private static native int NBiographicDataSchemaGetElements(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);
	private static native int NBiographicDataSchemaGetElementCapacity(HNObject handle, IntByReference rValue);
	private static native int NBiographicDataSchemaSetElementCapacity(HNObject handle, int value);
	private static native int NBiographicDataSchemaSetElement(HNObject handle, int index, NBiographicDataElementData value);
	private static native int NBiographicDataSchemaAddElement(HNObject handle, NBiographicDataElementData value, IntByReference rIndex);
	private static native int NBiographicDataSchemaInsertElement(HNObject handle, int index, NBiographicDataElementData value);
	private static native int NBiographicDataSchemaRemoveElementAt(HNObject handle, int index);
	private static native int NBiographicDataSchemaClearElements(HNObject handle);

	/**
	 * Creates native biographic data schema handle.
	 *
	 * @return Handle of the created object.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataSchemaCreate(rhValue));
		// The handle from the out-parameter is returned unwrapped; the public constructor wraps it
		// with claimHandle true.
		return rhValue.getValue();
	}

	/**
	 * Gets {@link NType} of this class.
	 *
	 * @return {@link NType} of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiographicDataSchemaTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once the NType holds the handle means the finally block passes the
			// handle to unref only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Tries to parse NBiographicDataSchema from string representation.
	 *
	 * @param value             String value.
	 * @param format            Format provider.
	 * @return NBiographicDataSchema object or null if parsing failed.
	 */
	public static NBiographicDataSchema tryParse(String value, String format) {
		// Each NStringWrapper turns a Java string into a native string handle and is closed when
		// its try block ends, after the native call has used it.
		try (NStringWrapper v = new NStringWrapper(value)) {
			try (NStringWrapper f = new NStringWrapper(format)) {
				BooleanByReference rResult = new BooleanByReference();
				HNObjectByReference rhValue = new HNObjectByReference();
				NResult.check(NBiographicDataSchemaTryParseN(v.getHandle(), f.getHandle(), rhValue, rResult));
				HNObject hValue = rhValue.getValue();
				try {
					// When rResult is false the method returns null, and the finally block still
					// passes whatever handle came back to unref.
					if (rResult.getValue()) {
						NBiographicDataSchema result = fromHandle(hValue, NBiographicDataSchema.class);
						hValue = null;
						return result;
					}
					return null;
				} finally {
					NObject.unref(hValue);
				}
			}
		}
	}
	
	/**
	 * Parses NBiographicDataSchema from string
	 * representation.
	 *
	 * @param value             String value.
	 * @param format            Format provider.
	 * @return Parsed object.
	 */
	public static NBiographicDataSchema parse(String value, String format) {
		try (NStringWrapper v = new NStringWrapper(value)) {
			try (NStringWrapper f = new NStringWrapper(format)) {
				HNObjectByReference rhValue = new HNObjectByReference();
				// A failed parse surfaces here as an exception from NResult.check, not as null.
				NResult.check(NBiographicDataSchemaParseN(v.getHandle(), f.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NBiographicDataSchema result = fromHandle(hValue, NBiographicDataSchema.class);
					hValue = null;
					return result;
				} finally {
					NObject.unref(hValue);
				}
			}
		}
	}
	
	/**
	 * Parses NBiographicDataSchema from string
	 * representation.
	 *
	 * @param value             String value.
	 * @return Parsed object.
	 */
	public static NBiographicDataSchema parse(String value) {
		// Passes a null format, which the wrapper forwards to the native parser.
		return parse(value, null);
	}

	/**
	 * Initialized after the NObject constructor has stored the handle, so the collection's owner
	 * already has one.
	 */
	private final ElementCollection elements = new ElementCollection(this);

	private NBiographicDataSchema(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs {@link NBiographicDataSchema} object.
	 */
	public NBiographicDataSchema() {
		// create() runs before the delegated constructor, and claimHandle true hands the new
		// handle to this object.
		this(create(), true);
	}

	/**
	 * Gets the collection of biographic data elements.
	 *
	 * @return Collection of biographic data elements.
	 */
	public ElementCollection getElements() {
		// Returns the same collection object on every call; its contents are read from the native
		// schema at each access.
		return elements;
	}

}
