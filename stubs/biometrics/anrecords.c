/*
 * Stand-in for the native engine's ANSI/NIST records (libNBiometrics); not the real engine. It
 * keeps a transaction (ANTemplate) and its records with the fields they were made with, and does
 * no parsing or encoding. Its rules:
 * - A record is validated when it belongs to a transaction and its IDC is 0 to 99 (two digits).
 * - A finger image record (ANFImageBinaryRecord) is of type 3 to 6; an ANFPImageASCIIBinaryRecord
 *   of type 13 or 15 (type 14 is an ANType14Record); other numbers are out of range.
 * - A record keeps a copy of its image data. toNImage decodes it as 8-bit gray pixels, row after
 *   row, of HorzLineLength x VertLineLength: data of any other size can't be decoded (a format
 *   error that names the sizes).
 * - Features, pen vectors, segments and outlines are kept as the ints they were added with.
 */
#include "nbio.h"

#include <string.h>

#define AR "ANRecord"
#define AIB "ANImageBinaryRecord"
#define AIA "ANImageASCIIBinaryRecord"
#define AFP "ANFPImageASCIIBinaryRecord"
#define T8 "ANType8Record"
#define T9 "ANType9Record"
#define T14 "ANType14Record"

int ANTemplateTypeOf(NObj **rhValue) { return ntype_out("ANTemplate", "NObject", rhValue); }
int ANRecordTypeTypeOf(NObj **rhValue) { return ntype_out("ANRecordType", "NObject", rhValue); }
int ANRecordTypeOf(NObj **rhValue) { return ntype_out(AR, "NObject", rhValue); }
int ANImageBinaryRecordTypeOf(NObj **rhValue) { return ntype_out(AIB, AR, rhValue); }
int ANFImageBinaryRecordTypeOf(NObj **rhValue) { return ntype_out("ANFImageBinaryRecord", AIB, rhValue); }
int ANType8RecordTypeOf(NObj **rhValue) { return ntype_out(T8, AIB, rhValue); }
int ANType9RecordTypeOf(NObj **rhValue) { return ntype_out(T9, AR, rhValue); }
int ANImageASCIIBinaryRecordTypeOf(NObj **rhValue) { return ntype_out(AIA, AR, rhValue); }
int ANFPImageASCIIBinaryRecordTypeOf(NObj **rhValue) { return ntype_out(AFP, AIA, rhValue); }
int ANType14RecordTypeOf(NObj **rhValue) { return ntype_out(T14, AFP, rhValue); }

/* ---- the transaction ---- */

int ANTemplateCreate(NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	*rhValue = nobj_new("ANTemplate");
	return N_OK;
}

int ANTemplateGetRecordCount(NObj *h, int *rValue) { return ncoll_count_out(h, "ANTemplate", "Records", rValue); }
int ANTemplateGetRecord(NObj *h, int index, NObj **rhValue) { return ncoll_get_out(h, "ANTemplate", "Records", index, rhValue); }

int ANTemplateAddRecord(NObj *h, NObj *hRecord)
{
	NCHECK(h, "ANTemplate");
	NCHECK(hRecord, AR);
	return ncoll_add(h, "Records", hRecord);
}

/* ---- records ---- */

/* One record type object a number, kept for the library's life. */
static NObj *recordType(int number)
{
	static NObj *types[100];
	nlock();
	if (!types[number]) {
		types[number] = nobj_new("ANRecordType");
		nseti(types[number], "Number", number);
	}
	nunlock();
	return types[number];
}

static int newRecord(const char *typeName, int number, int idc, NObj *hImageData, NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	if (hImageData) NCHECK(hImageData, "NBuffer");
	NObj *type; /* names each record type's base, whichever class the caller loaded first */
	ANType14RecordTypeOf(&type);
	ANType8RecordTypeOf(&type);
	ANType9RecordTypeOf(&type);
	ANFImageBinaryRecordTypeOf(&type);
	ANFPImageASCIIBinaryRecordTypeOf(&type);
	ANImageBinaryRecordTypeOf(&type);
	ANImageASCIIBinaryRecordTypeOf(&type);
	ANRecordTypeOf(&type);
	NObj *r = nobj_new(typeName);
	nseto(r, "RecordType", recordType(number));
	nseti(r, "Idc", idc);
	if (hImageData) nset_data(r, hImageData->data, hImageData->dataSize);
	*rhValue = r;
	return N_OK;
}

int ANRecordTypeGetNumber(NObj *h, int *rValue) { return ngeti_out(h, "ANRecordType", "Number", rValue); }
int ANRecordGetRecordType(NObj *h, NObj **rhValue) { return ngeto_out(h, AR, "RecordType", rhValue); }
int ANRecordGetIdc(NObj *h, int *rValue) { return ngeti_out(h, AR, "Idc", rValue); }

int ANRecordIsValidated(NObj *h, int *rValue)
{
	NCHECK(h, AR);
	NNOTNULL(rValue, "rValue");
	nlock();
	int inTransaction = nis(h->owner, "ANTemplate");
	nunlock();
	int64_t idc = ngeti(h, "Idc");
	*rValue = inTransaction && idc >= 0 && idc <= 99;
	return N_OK;
}

static int toNImage(NObj *h, const char *typeName, NObj **rhValue)
{
	NCHECK(h, typeName);
	NNOTNULL(rhValue, "rhValue");
	int width = (int)ngeti(h, "HorzLineLength"), height = (int)ngeti(h, "VertLineLength");
	if (width <= 0 || height <= 0 || h->dataSize != (size_t)width * height) {
		return nerr(N_E_FORMAT, "the image data (%zu bytes) can't be decoded as %dx%d gray pixels", h->dataSize, width, height);
	}
	int result = nimage_new(NPF_GRAYSCALE_8U, width, height, width, rhValue);
	if (!result) memcpy((*rhValue)->data, h->data, h->dataSize);
	return result;
}

static void setLineLengths(NObj *r, int horzLineLength, int vertLineLength)
{
	nseti(r, "HorzLineLength", horzLineLength);
	nseti(r, "VertLineLength", vertLineLength);
}

int ANImageBinaryRecordGetHorzLineLength(NObj *h, int *rValue) { return ngeti_out(h, AIB, "HorzLineLength", rValue); }
int ANImageBinaryRecordGetVertLineLength(NObj *h, int *rValue) { return ngeti_out(h, AIB, "VertLineLength", rValue); }
int ANImageBinaryRecordToNImage(NObj *h, NObj **rhValue) { return toNImage(h, AIB, rhValue); }
int ANImageASCIIBinaryRecordGetHorzLineLength(NObj *h, int *rValue) { return ngeti_out(h, AIA, "HorzLineLength", rValue); }
int ANImageASCIIBinaryRecordGetVertLineLength(NObj *h, int *rValue) { return ngeti_out(h, AIA, "VertLineLength", rValue); }
int ANImageASCIIBinaryRecordToNImage(NObj *h, NObj **rhValue) { return toNImage(h, AIA, rhValue); }

int ANFImageBinaryRecordCreate(int recordType, int idc, int imageResolution, int horzLineLength, int vertLineLength,
	NObj *hImageData, NObj **rhValue)
{
	if (recordType < 3 || recordType > 6) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "record type %d is not 3 to 6", recordType);
	int result = newRecord("ANFImageBinaryRecord", recordType, idc, hImageData, rhValue);
	if (result) return result;
	setLineLengths(*rhValue, horzLineLength, vertLineLength);
	nseti(*rhValue, "ImageResolution", imageResolution);
	return N_OK;
}

int ANFImageBinaryRecordGetImageResolution(NObj *h, int *rValue) { return ngeti_out(h, "ANFImageBinaryRecord", "ImageResolution", rValue); }

static int newFPImageRecord(const char *typeName, int recordType, int idc, int scaleUnits, int horzPixelScale, int vertPixelScale,
	int horzLineLength, int vertLineLength, NObj *hImageData, NObj **rhValue)
{
	int result = newRecord(typeName, recordType, idc, hImageData, rhValue);
	if (result) return result;
	setLineLengths(*rhValue, horzLineLength, vertLineLength);
	nseti(*rhValue, "ScaleUnits", scaleUnits);
	nseti(*rhValue, "HorzPixelScale", horzPixelScale);
	nseti(*rhValue, "VertPixelScale", vertPixelScale);
	return N_OK;
}

int ANFPImageASCIIBinaryRecordCreate(int recordType, int idc, int scaleUnits, int horzPixelScale, int vertPixelScale,
	int horzLineLength, int vertLineLength, NObj *hImageData, NObj **rhValue)
{
	if (recordType != 13 && recordType != 15) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "record type %d is not 13 or 15", recordType);
	return newFPImageRecord(AFP, recordType, idc, scaleUnits, horzPixelScale, vertPixelScale, horzLineLength, vertLineLength, hImageData, rhValue);
}

int ANType14RecordCreate(int idc, int scaleUnits, int horzPixelScale, int vertPixelScale,
	int horzLineLength, int vertLineLength, NObj *hImageData, NObj **rhValue)
{
	return newFPImageRecord(T14, 14, idc, scaleUnits, horzPixelScale, vertPixelScale, horzLineLength, vertLineLength, hImageData, rhValue);
}

int ANFPImageASCIIBinaryRecordGetScaleUnits(NObj *h, int *rValue) { return ngeti_out(h, AFP, "ScaleUnits", rValue); }
int ANFPImageASCIIBinaryRecordGetHorzPixelScale(NObj *h, int *rValue) { return ngeti_out(h, AFP, "HorzPixelScale", rValue); }
int ANFPImageASCIIBinaryRecordGetVertPixelScale(NObj *h, int *rValue) { return ngeti_out(h, AFP, "VertPixelScale", rValue); }

int ANType8RecordCreate(int idc, NObj **rhValue) { return newRecord(T8, 8, idc, NULL, rhValue); }

int ANType9RecordCreate(int idc, int impressionType, NObj **rhValue)
{
	int result = newRecord(T9, 9, idc, NULL, rhValue);
	if (!result) nseti(*rhValue, "ImpressionType", impressionType);
	return result;
}

int ANType9RecordGetImpressionType(NObj *h, int *rValue) { return ngeti_out(h, T9, "ImpressionType", rValue); }

/* ---- values: each a few ints, kept as the data of an item in a named collection ---- */

static int valueAdd(NObj *h, const char *typeName, const char *name, const int *values, int length)
{
	NCHECK(h, typeName);
	NNOTNULL(values, "values");
	NObj *item = nobj_new("ANValue");
	nset_data(item, values, sizeof(int) * length);
	int result = ncoll_add(h, name, item);
	nunref(item);
	return result;
}

static int valueGet(NObj *h, const char *typeName, const char *name, int index, int *values, int length)
{
	NNOTNULL(values, "values");
	NObj *item;
	int result = ncoll_get_out(h, typeName, name, index, &item);
	if (result) return result;
	size_t size = sizeof(int) * length;
	memcpy(values, item->data, size < item->dataSize ? size : item->dataSize);
	nunref(item);
	return N_OK;
}

#define VALUES(type, typeName, one, many) \
	int type##Get##one##Count(NObj *h, int *rValue) { return ncoll_count_out(h, typeName, many, rValue); } \
	int type##Get##one(NObj *h, int index, int *values, int length) { return valueGet(h, typeName, many, index, values, length); } \
	int type##Add##one(NObj *h, const int *values, int length) { return valueAdd(h, typeName, many, values, length); }

VALUES(ANType8Record, T8, PenVector, "PenVectors")
VALUES(ANType9Record, T9, Minutia, "Minutiae")
VALUES(ANType9Record, T9, Core, "Cores")
VALUES(ANType9Record, T9, Delta, "Deltas")
VALUES(ANType14Record, T14, Segment, "Segments")

int ANType14RecordGetAlternateSegmentCount(NObj *h, int *rValue) { return ncoll_count_out(h, T14, "AlternateSegments", rValue); }
int ANType14RecordAddAlternateSegment(NObj *h, const int *values, int length) { return valueAdd(h, T14, "AlternateSegments", values, length); }

int ANType14RecordGetAlternateSegmentVertices(NObj *h, int index, int *values, int length)
{
	return valueGet(h, T14, "AlternateSegments", index, values, length);
}

int ANType14RecordGetAlternateSegmentVertexCount(NObj *h, int index, int *rValue)
{
	NNOTNULL(rValue, "rValue");
	NObj *item;
	int result = ncoll_get_out(h, T14, "AlternateSegments", index, &item);
	if (result) return result;
	*rValue = (int)(item->dataSize / sizeof(int) / 2);
	nunref(item);
	return N_OK;
}
