package com.pelnenor.biometrics;

/**
 * One element of a biographic data schema: its name, the database column that holds it and the
 * column's type.
 */
public final class NBiographicDataElement {

	public String name;
	public String dbColumn;
	public NDBType dataType;

	public NBiographicDataElement(String name, String dbColumn, NDBType dataType) {
		this.name = name;
		this.dbColumn = dbColumn;
		this.dataType = dataType;
	}

}
