/*
 * Stand-in for the native engine's fingerprint record (NFRecord in libNBiometrics); not the real
 * engine. The record keeps its size and resolutions as properties and its features as given:
 * each minutia, core and delta is an item of the record's "Minutiae", "Cores" or "Deltas"
 * collection whose data is a row of ints (minutia: x, y, raw angle, type, then its neighbours as
 * index and ridge count pairs; core: x, y, raw angle; delta: x, y, three raw angles). Nothing is
 * extracted or derived here.
 */
#include "nbio.h"

#include <string.h>

#define NFR "NFRecord"
#define MINUTIA_LENGTH 4
#define CORE_LENGTH 3
#define DELTA_LENGTH 5

int NFRecordTypeOf(NObj **rhValue) { return ntype_out(NFR, "NObject", rhValue); }

int NFRecordCreate(short width, short height, short horzResolution, short vertResolution, NObj **rhRecord)
{
	NNOTNULL(rhRecord, "rhRecord");
	NObj *r = nobj_new(NFR);
	nseti(r, "Width", width);
	nseti(r, "Height", height);
	nseti(r, "HorzResolution", horzResolution);
	nseti(r, "VertResolution", vertResolution);
	*rhRecord = r;
	return N_OK;
}

static int get_short(NObj *h, const char *name, short *rValue)
{
	NCHECK(h, NFR);
	NNOTNULL(rValue, "rValue");
	*rValue = (short)ngeti(h, name);
	return N_OK;
}

int NFRecordGetWidth(NObj *h, short *rValue) { return get_short(h, "Width", rValue); }
int NFRecordGetHeight(NObj *h, short *rValue) { return get_short(h, "Height", rValue); }
int NFRecordGetHorzResolution(NObj *h, short *rValue) { return get_short(h, "HorzResolution", rValue); }
int NFRecordGetVertResolution(NObj *h, short *rValue) { return get_short(h, "VertResolution", rValue); }

/* The item at index of a feature collection, or NULL with the error set. */
static NObj *feature(NObj *h, const char *name, int index, int *result)
{
	*result = ncheck(h, NFR);
	if (*result) return NULL;
	NColl *c = ncoll(h, name);
	if (index < 0 || index >= c->count) {
		*result = nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index);
		return NULL;
	}
	return c->items[index];
}

static int feature_get(NObj *h, const char *name, int length, int index, int *values)
{
	int result;
	NObj *f = feature(h, name, index, &result);
	if (!f) return result;
	NNOTNULL(values, "values");
	memcpy(values, f->data, sizeof(int) * length);
	return N_OK;
}

/* Writes the first length ints of the item, keeping what follows them. */
static int feature_set(NObj *h, const char *name, int length, int index, const int *values)
{
	int result;
	NObj *f = feature(h, name, index, &result);
	if (!f) return result;
	NNOTNULL(values, "values");
	memcpy(f->data, values, sizeof(int) * length);
	return N_OK;
}

static int feature_insert(NObj *h, const char *name, int length, int index, const int *values)
{
	NCHECK(h, NFR);
	NNOTNULL(values, "values");
	NObj *f = nobj_new("NFFeature");
	nset_data(f, values, sizeof(int) * length);
	int result = ncoll_insert(h, name, index, f);
	nunref(f);
	return result;
}

static int feature_count(NObj *h, const char *name, int *rValue) { return ncoll_count_out(h, NFR, name, rValue); }

int NFRecordGetMinutiaCount(NObj *h, int *rValue) { return feature_count(h, "Minutiae", rValue); }
int NFRecordGetMinutia(NObj *h, int index, int *values) { return feature_get(h, "Minutiae", MINUTIA_LENGTH, index, values); }
int NFRecordSetMinutia(NObj *h, int index, const int *values) { return feature_set(h, "Minutiae", MINUTIA_LENGTH, index, values); }
int NFRecordInsertMinutia(NObj *h, int index, const int *values) { return feature_insert(h, "Minutiae", MINUTIA_LENGTH, index, values); }

int NFRecordGetCoreCount(NObj *h, int *rValue) { return feature_count(h, "Cores", rValue); }
int NFRecordGetCore(NObj *h, int index, int *values) { return feature_get(h, "Cores", CORE_LENGTH, index, values); }
int NFRecordSetCore(NObj *h, int index, const int *values) { return feature_set(h, "Cores", CORE_LENGTH, index, values); }
int NFRecordInsertCore(NObj *h, int index, const int *values) { return feature_insert(h, "Cores", CORE_LENGTH, index, values); }

int NFRecordGetDeltaCount(NObj *h, int *rValue) { return feature_count(h, "Deltas", rValue); }
int NFRecordGetDelta(NObj *h, int index, int *values) { return feature_get(h, "Deltas", DELTA_LENGTH, index, values); }
int NFRecordSetDelta(NObj *h, int index, const int *values) { return feature_set(h, "Deltas", DELTA_LENGTH, index, values); }
int NFRecordInsertDelta(NObj *h, int index, const int *values) { return feature_insert(h, "Deltas", DELTA_LENGTH, index, values); }

int NFRecordGetMinutiaNeighborCount(NObj *h, int minutiaIndex, int *rValue)
{
	int result;
	NObj *m = feature(h, "Minutiae", minutiaIndex, &result);
	if (!m) return result;
	NNOTNULL(rValue, "rValue");
	*rValue = (int)(m->dataSize / sizeof(int) - MINUTIA_LENGTH) / 2;
	return N_OK;
}

int NFRecordGetMinutiaNeighbors(NObj *h, int minutiaIndex, int *values, int count)
{
	int result, have;
	if ((result = NFRecordGetMinutiaNeighborCount(h, minutiaIndex, &have))) return result;
	if (count != have) return nerr(N_E_ARGUMENT, "the minutia has %d neighbours, not %d", have, count);
	if (count) {
		NNOTNULL(values, "values");
		memcpy(values, ncoll(h, "Minutiae")->items[minutiaIndex]->data + sizeof(int) * MINUTIA_LENGTH, sizeof(int) * 2 * count);
	}
	return N_OK;
}

int NFRecordSetMinutiaNeighbors(NObj *h, int minutiaIndex, const int *values, int count)
{
	int result;
	NObj *m = feature(h, "Minutiae", minutiaIndex, &result);
	if (!m) return result;
	if (count < 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "count %d is negative", count);
	if (count) NNOTNULL(values, "values");
	int row[MINUTIA_LENGTH + 2 * count];
	memcpy(row, m->data, sizeof(int) * MINUTIA_LENGTH);
	if (count) memcpy(row + MINUTIA_LENGTH, values, sizeof(int) * 2 * count);
	return nset_data(m, row, sizeof(row));
}
