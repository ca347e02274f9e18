/*
 * Wraps a native field object from the ANSI/NIST-ITL record format. Its value, name, number,
 * header and raw data are read and written through JNA-bound native functions. Each native call
 * returns a status code that NResult.check turns into an exception. The static block binds the
 * natives and registers a factory that rebuilds an ANField from a native handle. Each field owns
 * two live views, one over its string items and one over its subfields. Both views forward every
 * operation to the owner's handle, so they reflect the native state rather than holding copies.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class ANField extends NObject {

	static {
		// Binding must happen before any native method below is called, which is why it sits in
		// the static initializer ahead of the type registration.
		Native.register(ANField.class, NBiometrics.NATIVE_LIBRARY);

		// Registers how to fetch the native type and how to wrap a raw handle; the trailing
		// ANRecord and ANSubField classes are passed along with that registration.
		NTypeMap.add(
			new NCore.NativeTypeOf() {

				public int typeOf(HNObjectByReference rhValue) {
					return ANFieldTypeOf(rhValue);
				}
			}, ANField.class, new FromHandle() {

				public NObject fromHandle(HNObject handle) {
					// The factory passes false for claimHandle, unlike the public-facing paths
					// below, which go through NObject.fromHandle with explicit flags.
					return new ANField(handle, false);
				}
			}, ANRecord.class, ANSubField.class);
	}

	/**
	 * Immutable pair returned by ItemCollection.getNames, holding the two names the native layer
	 * reports for one item.
	 */
	public static final class ANFieldNamesResult {

		private String typeName;
		private String itemName;

		private ANFieldNamesResult(String typeName, String itemName) {
			this.typeName = typeName;
			this.itemName = itemName;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getItemName() {
			return itemName;
		}
	}

	/**
	 * Every native below returns an int status code and delivers results through by-reference out
	 * parameters; callers must pass the code to NResult.check before reading the out value.
	 */
	private static native int ANFieldTypeOf(HNObjectByReference rhValue);

	private static native int ANFieldGetItemCount(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetItemCapacity(HNObject handle, IntByReference rValue);

	private static native int ANFieldSetItemCapacity(HNObject handle, int value);

	private static native int ANFieldGetItemN(HNObject handle, int index, HNStringByReference rhValue);

	private static native int ANFieldSetItemN(HNObject handle, int index, HNString hValue);

	private static native int ANFieldGetItemDataN(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ANFieldAddItemN(HNObject handle, HNString hValue, IntByReference rIndex);

	private static native int ANFieldAddItemExN(HNObject handle, HNString hName, HNString hTypeName, HNString hValue, IntByReference rIndex);

	private static native int ANFieldInsertItemN(HNObject handle, int index, HNString hValue);

	private static native int ANFieldInsertItemExN(HNObject handle, int index, HNString hName, HNString hTypeName, HNString hValue);

	private static native int ANFieldRemoveItemAt(HNObject handle, int index);

	private static native int ANFieldRemoveItemRange(HNObject handle, int index, int count);

	private static native int ANFieldGetItemNameN(HNObject handle, int index, HNStringByReference rhName, HNStringByReference rhTypeName);

	private static native int ANFieldSetItemNameN(HNObject handle, int index, HNString hName, HNString hTypeName);

	private static native int ANFieldGetSubFieldCount(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetSubFieldEx(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ANFieldGetSubFieldCapacity(HNObject handle, IntByReference rValue);

	private static native int ANFieldSetSubFieldCapacity(HNObject handle, int value);

	private static native int ANFieldAddSubFieldN(HNObject handle, HNString hValue, IntByReference rIndex, HNObjectByReference rhField);

	private static native int ANFieldAddSubFieldExN(HNObject handle, HNString hName, HNString hValue, IntByReference rIndex, HNObjectByReference rhField);

	private static native int ANFieldInsertSubFieldN(HNObject handle, int index, HNString hValue, HNObjectByReference rhField);

	private static native int ANFieldInsertSubFieldExN(HNObject handle, int index, HNString hName, HNString hValue, HNObjectByReference rhField);

	private static native int ANFieldRemoveSubFieldAt(HNObject handle, int index);

	private static native int ANFieldRemoveSubFieldRange(HNObject handle, int index, int count);

	private static native int ANFieldGetValueN(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldSetValueN(HNObject handle, HNString hValue);

	private static native int ANFieldGetDataN(HNObject handle, HNObjectByReference rhValue);

	private static native int ANFieldGetNumber(HNObject handle, IntByReference rValue);

	private static native int ANFieldGetHeader(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldGetNameN(HNObject handle, HNStringByReference rhValue);

	private static native int ANFieldSetNameN(HNObject handle, HNString hName);

	/**
	 * Fetches the registered native type descriptor. Clearing hValue after wrapping means the
	 * finally block passes null once the NType owns the handle, and passes the raw handle only if
	 * fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFieldTypeOf(rhValue));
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
	 * String view over the field's items, where each item is addressed by a zero-based index into
	 * the native item list.
	 */
	public static final class ItemCollection extends StringCollection {

		ItemCollection(ANField owner) {
			super(owner);
		}

		/**
		 * Returning true pairs with addWithOutIndexNative below, which is the add hook that
		 * reports the new item's index; the index-less addNative throws instead.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsRemoveRange() {
			return true;
		}

		/**
		 * Clearing, bulk reads, remove-by-value and change notifications have no native
		 * counterpart here, so those hooks throw UnsupportedOperationException.
		 */
		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			return ANFieldGetItemN(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			return ANFieldSetItemN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			return ANFieldAddItemN(handle, hValue, rIndex);
		}

		/**
		 * The indexed add inserts at the given position instead of appending.
		 */
		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			return ANFieldInsertItemN(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetItemCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANFieldSetItemCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetItemCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANFieldRemoveItemAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANFieldRemoveItemRange(handle, index, count);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends an item carrying a name and a type name as well as its value, and returns the
		 * index the native layer assigned to it. The three string wrappers live only for the call
		 * and are closed in reverse order of creation when the block exits.
		 */
		public int add(String name, String typeName, String value) {
			IntByReference index = new IntByReference();
			try (NStringWrapper hValue = new NStringWrapper(value);
				NStringWrapper hName = new NStringWrapper(name);
				NStringWrapper hTypeName = new NStringWrapper(typeName)) {
				NResult.check(ANFieldAddItemExN(owner.getHandle(), hName.getHandle(), hTypeName.getHandle(), hValue.getHandle(), index));
				return index.getValue();
			}
		}

		/**
		 * Same as add with names, but places the item at index; unlike add it returns nothing.
		 */
		public void insert(int index, String name, String typeName, String value) {
			try (NStringWrapper hValue = new NStringWrapper(value);
				NStringWrapper hName = new NStringWrapper(name);
				NStringWrapper hTypeName = new NStringWrapper(typeName)) {
				NResult.check(ANFieldInsertItemExN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle(), hValue.getHandle()));
			}
		}

		/**
		 * Reads both names of item index in one native call. The result is built as (typeName,
		 * name) to match the ANFieldNamesResult constructor order. Both native strings are freed
		 * in the finally block even if converting one of them throws.
		 */
		public ANFieldNamesResult getNames(int index) {
			HNStringByReference rhName = new HNStringByReference();
			HNStringByReference rhTypeName = new HNStringByReference();
			NResult.check(ANFieldGetItemNameN(owner.getHandle(), index, rhName, rhTypeName));
			try {
				return new ANFieldNamesResult(NTypes.toString(rhTypeName.getValue()), NTypes.toString(rhName.getValue()));
			} finally {
				NTypes.free(rhName.getValue());
				NTypes.free(rhTypeName.getValue());
			}
		}

		/**
		 * Replaces both names of an existing item in one call; the item's value is left untouched.
		 */
		public void setName(int index, String name, String typeName) {
			try (NStringWrapper hName = new NStringWrapper(name);
				NStringWrapper hTypeName = new NStringWrapper(typeName)) {
				NResult.check(ANFieldSetItemNameN(owner.getHandle(), index, hName.getHandle(), hTypeName.getHandle()));
			}
		}

		/**
		 * Returns the item's raw bytes as an NBuffer. It uses the same hand-off pattern as
		 * nativeTypeOf, so the handle is released here only when wrapping fails.
		 */
		public NBuffer getData(int index) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(ANFieldGetItemDataN(owner.getHandle(), index, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NBuffer buffer = NObject.fromHandle(hValue, true, true, NBuffer.class);
				hValue = null;
				return buffer;
			} finally {
				NObject.unref(hValue);
			}
		}

	}

	/**
	 * Live view over the field's subfields as ANSubField wrappers. Only reads, removal and
	 * capacity go through the base-class hooks; creating a subfield goes through the add and
	 * insert methods defined here, because they return the new subfield.
	 */
	public static final class SubFieldCollection extends NObjectCollection<ANSubField> {

		SubFieldCollection(ANField owner) {
			super(ANSubField.class, owner);
		}

		/**
		 * Appends a subfield built from value. A null index out parameter means the native call
		 * does not report the position. The returned ANSubField takes ownership of the new native
		 * handle.
		 */
		public ANSubField add(String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			try (NStringWrapper hValue = new NStringWrapper(value)) {
				NResult.check(ANFieldAddSubFieldN(owner.getHandle(), hValue.getHandle(), null, rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			}
		}

		/**
		 * Like add(value), but also gives the new subfield a name.
		 */
		public ANSubField add(String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			try (NStringWrapper hValue = new NStringWrapper(value);
				NStringWrapper hName = new NStringWrapper(name)) {
				NResult.check(ANFieldAddSubFieldExN(owner.getHandle(), hName.getHandle(), hValue.getHandle(), null, rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			}
		}

		/**
		 * Despite being an add overload, this inserts a new subfield at index and returns it.
		 */
		public ANSubField add(int index, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			try (NStringWrapper hValue = new NStringWrapper(value)) {
				NResult.check(ANFieldInsertSubFieldN(owner.getHandle(), index, hValue.getHandle(), rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			}
		}

		/**
		 * Inserts a named subfield at index and returns its wrapper.
		 */
		public ANSubField insert(int index, String name, String value) {
			HNObjectByReference rhField = new HNObjectByReference();
			try (NStringWrapper hValue = new NStringWrapper(value);
				NStringWrapper hName = new NStringWrapper(name)) {
				NResult.check(ANFieldInsertSubFieldExN(owner.getHandle(), index, hName.getHandle(), hValue.getHandle(), rhField));
				HNObject hSubField = rhField.getValue();
				try {
					ANSubField subField = NObject.fromHandle(hSubField, true, true, ANSubField.class);
					hSubField = null;
					return subField;
				} finally {
					NObject.unref(hSubField);
				}
			}
		}

		@Override
		protected boolean supportsRemoveRange() {
			return true;
		}

		@Override
		protected int clearNative(HNObject handle) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return ANFieldGetSubFieldEx(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetSubFieldCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ANFieldSetSubFieldCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANFieldGetSubFieldCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ANFieldRemoveSubFieldAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return ANFieldRemoveSubFieldRange(handle, index, count);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<ANSubField> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Hooks that would store an existing handle are not supported. New subfields can only be
		 * created from strings through the methods above.
		 */
		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Created once per field with this as owner, so getItems and getSubFields always return the
	 * same view instances.
	 */
	private ItemCollection items = new ItemCollection(this);

	private SubFieldCollection subFields = new SubFieldCollection(this);

	/**
	 * Private because instances only come from native handles through the registered factory.
	 */
	private ANField(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Copies the native string into a Java String, then frees the native copy in finally so it is
	 * released even if conversion throws.
	 */
	public String getValue() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetValueN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapper is closed right after the native call, so the native side must copy the value
	 * during the call.
	 */
	public void setValue(String value) {
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(ANFieldSetValueN(getHandle(), hValue.getHandle()));
		}
	}

	/**
	 * Returns the field's raw data as an NBuffer. The handle is handed to the buffer, or released
	 * if wrapping throws.
	 */
	public NBuffer getData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFieldGetDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer buffer = NObject.fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return buffer;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Narrows the inherited owner to ANRecord with a cast. A field whose owner is not an ANRecord
	 * would throw ClassCastException here.
	 */
	@Override
	public final ANRecord getOwner() {
		return (ANRecord) super.getOwner();
	}

	public ItemCollection getItems() {
		return items;
	}

	public SubFieldCollection getSubFields() {
		return subFields;
	}

	/**
	 * Read-only here: the class has no setter for the number, so it comes from the native field.
	 */
	public int getNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANFieldGetNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Read-only text from the native layer, returned as a new String with its native string freed
	 * afterwards.
	 */
	public String getHeader() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetHeader(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANFieldGetNameN(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Sets only the field's own name. Item names are changed through ItemCollection.setName.
	 */
	public void setName(String name) {
		try (NStringWrapper hName = new NStringWrapper(name)) {
			NResult.check(ANFieldSetNameN(getHandle(), hName.getHandle()));
		}
	}

}
