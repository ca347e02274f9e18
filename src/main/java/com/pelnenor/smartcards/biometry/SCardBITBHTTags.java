package com.pelnenor.smartcards.biometry;

/**
 * Holds only tag numbers as int compile-time constants, which Java inlines into calling classes,
 * so changing a value needs those callers recompiled. Values are unique only within one record:
 * PATRON_HEADER_VERSION and BIT_INDEX's neighbours reuse the 0x80 base, and 0x81 is also the BIT's
 * biometric data tag.
 */
public final class SCardBITBHTTags {

	/**
	 * The private constructor keeps the class from being instantiated, since it carries no state.
	 */
	private SCardBITBHTTags() {}

	/**
	 * This tag identifies the record as a patron header. Length: 1 octet. The value identifies
	 * version of the patron header.
	 */
	public static final int PATRON_HEADER_VERSION = 0x80;

	/**
	 * Same value as BIT_INDEX (0x80 + 16 = 0x90). Replacing one with the other changes no encoded
	 * bytes, but the two cannot both be case labels in one switch because equal constants do not
	 * compile there.
	 */
	@Deprecated
	public static final int INDEX = 0x80 + 16;

	/**
	 * Length: 2 octets. This value is used to identify a BDT entry.
	 */
	public static final int BIT_INDEX = 0x80 + 16;

	/**
	 * Same value as BDT_BIOMETRIC_TYPE (0x81), so a switch can name only one of them.
	 */
	@Deprecated
	public static final int BIOMETRIC_TYPE = 0x80 + 1;

	/**
	 * Length: 2 octets. See ISO/IEC 19785-1 Clause B.12.9 for values
	 */
	public static final int BDT_BIOMETRIC_TYPE = 0x80 + 1;

	/**
	 * Same value as BDT_BIOMETRIC_SUBTYPE (0x82). Both names resolve to one tag when parsing.
	 */
	@Deprecated
	public static final int BIOMETRIC_SUBTYPE = 0x80 + 2;

	/**
	 * Length: 2 octets. See ISO/IEC 19785-1 Clause B.12.11 for values. The sub-type is interpreted
	 * based on the biometric type. This can contain the bit masked BMPs. This data element should
	 * not be used in a BHT.
	 */
	public static final int BDT_BIOMETRIC_SUBTYPE = 0x80 + 2;

	/**
	 * Same value as BDT_CREATION_DATE (0x83). Switching to the newer name keeps the encoding
	 * unchanged.
	 */
	@Deprecated
	public static final int CREATION_DATE = 0x80 + 3;

	/**
	 * Contains the date occurred during the creation of the BHT. For example, the date the BIT was
	 * initially signed. Length: 14 octets.
	 */
	public static final int BDT_CREATION_DATE = 0x80 + 3;

	/**
	 * Same value as BDT_CREATOR (0x84). Only one of the two may appear as a case label in a
	 * switch.
	 */
	@Deprecated
	public static final int CREATOR = 0x80 + 4;

	/**
	 * The entity that created the BHT. Length: Variable.
	 */
	public static final int BDT_CREATOR = 0x80 + 4;

	/**
	 * Same value as BDT_VALIDITY_PERIOD (0x85). The encoding is unaffected by which name is used.
	 */
	@Deprecated
	public static final int VALIDITY_PERIOD = 0x80 + 5;

	/**
	 * Stores two dates in a composite format. The value is currently formatted in a DER encoded
	 * ASN.1 sequence and contains: (1) Valid_From 14 octets (UTC) BCD (2) Valid_To 14 octets (UTC)
	 * BCD The value indicates that the BHT is valid in-between these dates. Length: Variable.
	 */
	public static final int BDT_VALIDITY_PERIOD = 0x80 + 5;

	/**
	 * Same value as BDT_PRODUCT_IDENTIFIER (0x86), so a switch can name only one of them.
	 */
	@Deprecated
	public static final int PRODUCT_IDENTIFIER = 0x80 + 6;

	/**
	 * This is the identifier of the source software or product that created the BHT. This data
	 * element should not be used in BHTs, except for communication among BHT software installations
	 * in an entity. It is not required that different vendors or entities understand each other's
	 * identifiers, although it may be desired to do so. Length: 2 octets
	 */
	public static final int BDT_PRODUCT_IDENTIFIER = 0x80 + 6;

	/**
	 * Same value as BDT_FORMAT_OWNER (0x87). Switching to the newer name keeps the encoding
	 * unchanged.
	 */
	@Deprecated
	public static final int FORMAT_OWNER = 0x80 + 7;

	/**
	 * This specifies the owner (organization) of the biometric format used to store the biometric
	 * data (see ISO/IEC 19785-1 Clause 13.3). Through the tuple (Format owner, Format type), the
	 * format of the biometric data as encoded in data type BIT::Biometric Data (the value of BITTag
	 * 0x81), is specified. The meaning of the format owner is unknown when the data type BHT is
	 * used outside a BIT. Length : 2 octets.
	 */
	public static final int BDT_FORMAT_OWNER = 0x80 + 7;

	/**
	 * Same value as BDT_FORMAT_TYPE (0x88). Both names resolve to one tag when parsing.
	 */
	@Deprecated
	public static final int FORMAT_TYPE = 0x80 + 8;

	/**
	 * This specifies the type (organization identified by the format owner) of the biometric format
	 * used to store the biometric data (see ISO/IEC 19785-1 Clause 13.3 for values). Through the
	 * tuple (Format owner, Format type), the format of the biometric data as encoded in data type
	 * BIT::Biometric Data (the value of BITTag 0x81), is specified. The meaning of the Format type
	 * is unknown when the data type BHT is used outside a BIT. Length: 2 octets.
	 */
	public static final int BDT_FORMAT_TYPE = 0x80 + 8;

	/**
	 * This specifies the quality of the biometric sample as defined in ISO/IEC 19785-1 Clause
	 * B.12.15. This data element should not be used in BHTs, except for communication among BHT
	 * software installations in an entity and between the entity and other BHT software installed
	 * elsewhere. Length: 1 octet.
	 */
	public static final int BDT_QUALITY = 0x80 + 23;

	/**
	 * This specifies the purpose for which the BIT was created. The Purpose is represented by one
	 * octet as defined in ISO/IEC 19785-1 Clause B.12.14. This data element should not be used in
	 * BHTs, except for communication among BHT software installations in an entity. It is not
	 * required that different vendors or entities understand each other's purpose values, although
	 * it may be desired to do so. Length: 1 octet.
	 */
	public static final int BDT_PURPOSE = 0x80 + 22;

	/**
	 * This data element is used to identify the processed level of the biometric data element
	 * (e.g., raw, intermediate, or processed) according to ISO/IEC 19785-1 Clause B.12.13. This
	 * data element should not be used in BHTs, except for communication among BHT software installed
	 * elsewhere. Length: 1 octet.
	 */
	public static final int BDT_PROCESSED_LEVEL = 0x80 + 21;

	/**
	 * Length: Variable. An optional, free-form text field descriptor for the reference. Used for
	 * the challenge response reference. Cleartext.
	 */
	public static final int BDT_INDEX = 0x80 + 20;

	/**
	 * Length: Variable. In BHTs, the BDT used for the information necessary to challenge and verify
	 * responses. Cleartext.
	 */
	public static final int BDT_CHALLENGE_RESPONSE = 0x80 + 19;

	/**
	 * The algorithm parameters data tag identifies the data for challenge/response. Length:
	 * Variable.
	 */
	public static final int BIOMETRIC_ALGORITHM_PARAMETERS_DATA = 0x80 + 17;

	/**
	 * The algorithm parameters template tag identifies the encoded template data for
	 * challenge/response. This is a header/subtag combined with the length of the following data.
	 * Length: 2 octets.
	 */
	public static final int BIOMETRIC_ALGORITHM_PARAMETERS_TEMPLATE = 0xB0 + 1;

	/**
	 * Date the BIT was created. Currently formatted as a DER encoded ASN.1 GeneralizedTime string
	 * (ASCII) where the time zone is always GMT (UTC). Length: 14 octets
	 */
	public static final int BIT_CREATION_DATE = 0x80 + 24;

	/**
	 * Specifies the organization that owns and controls the biometric data format (e.g., PIV). For
	 * the list of allowable values, see the CBEFF Biometric Organizations registry.  The value zero
	 * (0x0000) is reserved. This field is mandatory. Length: 2 octets.
	 */
	public static final int BIT_PATRON_FORMAT_OWNER = 0x80 + 25;

	/**
	 * Defines the certain format type, within the context of the indicated organization, of the
	 * CBEFF structure. Will be a numeric value assigned by the organization identified by the
	 * patron format owner (see ISO/IEC 19785-1 Clause 13.3).  The value zero (0x0000) is reserved.
	 * This field is mandatory. Length: 2 octets.
	 */
	public static final int BIT_PATRON_FORMAT_TYPE = 0x80 + 26;

	/**
	 * Date the BIT should be considered valid. Currently formatted as a DER encoded ASN.1
	 * GeneralizedTime string where the time zone is always GMT. This data element is optional.
	 * Length: 15 octets.
	 */
	public static final int BIT_VALIDIDTY_PERIOD = 0x80 + 27;

	/**
	 * The value of the tag represents the CBEFF version and is linked to the patron header version
	 * of the patron header version. Length: 2 octets.
	 */
	public static final int CBEFF_VERSION = 0x80 + 28;

	/**
	 * Allowable BHT records may be from either of two categories. A ‘standard' BHT type is defined
	 * by SC Biometrics and consists of a ‘standard' BDT. Implementations
	 * may also have proprietary BDT defined so long as they contain a tag in the Proprietary BHT
	 * Type header. Each BHT is an ASN.1 record that consists of a 1 octet tag value and 1 octet
	 * length value which specifies the total length of all elements within the record.
	 */
	public static final int STANDARD_BHT = 0xA0 + 1;

	/**
	 * Allowable BHT records may be from either of two categories.  A ‘proprietary' BHT is defined
	 * outside of the scope of SC Biometrics and consists of a ‘proprietary' BDT as allowed/defined
	 * outside of the scope of this document.  Each BHT is an ASN.1 type that consists of a
	 * 1 octet tag value and 1 octet length value which specifies the total length of all elements
	 * within the record.
	 */
	public static final int PROPRIETARY_BHT = 0xA0 + 2;

}
