/*
 * Stand-in for the native engine's biographic data schema (libNBiometrics); not the real engine. A
 * schema keeps a list of elements (name, database column, data type). Its string form is
 *   ( Name Type [DbColumn] , ... )
 * with names and columns made of letters, digits and '_' (not starting with a digit), and types
 * Integer, String or Blob in any case (NDBType 1, 2, 3); a missing column is null. Anything else,
 * or a name given twice, is a format error. The format argument is not used.
 */
#include "nbio.h"

#include <ctype.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define NBDS "NBiographicDataSchema"

typedef struct Element { char *name; char *dbColumn; int dataType; } Element;
typedef struct Schema { Element *items; int count, capacity; } Schema;

static const char *const typeNames[] = { NULL, "Integer", "String", "Blob" };

static void freeContent(Element *e)
{
	free(e->name);
	free(e->dbColumn);
	e->name = e->dbColumn = NULL;
}

static void destroySchema(NObj *schema)
{
	Schema *s = schema->ext;
	for (int i = 0; i < s->count; i++) freeContent(&s->items[i]);
	free(s->items);
	free(s);
}

static int checkElement(const Element *value)
{
	NNOTNULL(value, "value");
	NNOTNULL(value->name, "name");
	if (value->dataType < 1 || value->dataType > 3) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "data type %d is not known", value->dataType);
	return N_OK;
}

static void copyTo(Element *to, const Element *from)
{
	to->name = nstr_new(from->name);
	to->dbColumn = nstr_new(from->dbColumn);
	to->dataType = from->dataType;
}

static void reserve(Schema *s, int capacity)
{
	if (capacity <= s->capacity) return;
	s->items = realloc(s->items, sizeof(Element) * capacity);
	s->capacity = capacity;
}

static int insert(NObj *schema, int index, const Element *value)
{
	Schema *s = schema->ext;
	if (index < 0 || index > s->count) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index);
	int result = checkElement(value);
	if (result) return result;
	reserve(s, s->count == s->capacity ? (s->capacity ? s->capacity * 2 : 4) : s->capacity);
	memmove(s->items + index + 1, s->items + index, sizeof(Element) * (s->count - index));
	copyTo(&s->items[index], value);
	s->count++;
	return N_OK;
}

static NObj *newSchema(void)
{
	NObj *schema = nobj_new(NBDS);
	schema->ext = nalloc(sizeof(Schema));
	schema->destroy = destroySchema;
	return schema;
}

/* ---- parsing ---- */

static const char *skip(const char *p) { while (isspace((unsigned char)*p)) p++; return p; }

/* Reads a name into buffer; the position after it, or NULL when there is none. */
static const char *word(const char *p, char *buffer, size_t size)
{
	p = skip(p);
	size_t n = 0;
	if (!isalpha((unsigned char)*p) && *p != '_') return NULL;
	while ((isalnum((unsigned char)*p) || *p == '_') && n + 1 < size) buffer[n++] = *p++;
	buffer[n] = 0;
	return p;
}

static int parse(const char *text, NObj **rhValue)
{
	NObj *schema = newSchema();
	Schema *s = schema->ext;
	const char *p = skip(text);
	char name[256], type[256], column[256];
	if (*p++ != '(') goto bad;
	p = skip(p);
	if (*p == ')') { p++; goto end; }
	for (;;) {
		if (!(p = word(p, name, sizeof(name))) || !(p = word(p, type, sizeof(type)))) goto bad;
		Element e = { name, NULL, 0 };
		for (int t = 1; t <= 3; t++) if (!strcasecmp(type, typeNames[t])) e.dataType = t;
		if (!e.dataType) goto bad;
		const char *q = word(p, column, sizeof(column));
		if (q) { p = q; e.dbColumn = column; }
		for (int i = 0; i < s->count; i++) if (!strcmp(s->items[i].name, name)) goto bad;
		insert(schema, s->count, &e);
		p = skip(p);
		if (*p == ')') { p++; break; }
		if (*p++ != ',') goto bad;
	}
end:
	if (*skip(p)) goto bad;
	*rhValue = schema;
	return N_OK;
bad:
	nunref(schema);
	*rhValue = NULL;
	return nerr(N_E_FORMAT, "\"%s\" is not a biographic data schema", text);
}

/* ---- exported functions ---- */

int NBiographicDataSchemaTypeOf(NObj **rhValue) { return ntype_out(NBDS, "NObject", rhValue); }

int NBiographicDataSchemaCreate(NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	*rhValue = newSchema();
	return N_OK;
}

int NBiographicDataSchemaParseN(void *hValue, void *hFormat, NObj **rhValue)
{
	(void)hFormat;
	NNOTNULL(hValue, "value");
	NNOTNULL(rhValue, "rhValue");
	return parse(nstr(hValue), rhValue);
}

int NBiographicDataSchemaTryParseN(void *hValue, void *hFormat, NObj **rhValue, int *rResult)
{
	(void)hFormat;
	NNOTNULL(hValue, "value");
	NNOTNULL(rhValue, "rhValue");
	NNOTNULL(rResult, "rResult");
	*rResult = parse(nstr(hValue), rhValue) == N_OK;
	return N_OK;
}

int NBiographicDataSchemaGetElementCount(NObj *h, int *rValue)
{
	NCHECK(h, NBDS);
	NNOTNULL(rValue, "rValue");
	*rValue = ((Schema *)h->ext)->count;
	return N_OK;
}

int NBiographicDataSchemaGetElement(NObj *h, int index, Element *value)
{
	NCHECK(h, NBDS);
	NNOTNULL(value, "value");
	Schema *s = h->ext;
	if (index < 0 || index >= s->count) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index);
	copyTo(value, &s->items[index]);
	return N_OK;
}

int NBiographicDataSchemaGetElements(NObj *h, Element **rarValues, int *rCount)
{
	NCHECK(h, NBDS);
	NNOTNULL(rarValues, "rarValues");
	NNOTNULL(rCount, "rCount");
	Schema *s = h->ext;
	Element *values = nalloc(sizeof(Element) * s->count);
	for (int i = 0; i < s->count; i++) copyTo(&values[i], &s->items[i]);
	*rarValues = values;
	*rCount = s->count;
	return N_OK;
}

int NBiographicDataSchemaGetElementCapacity(NObj *h, int *rValue)
{
	NCHECK(h, NBDS);
	NNOTNULL(rValue, "rValue");
	*rValue = ((Schema *)h->ext)->capacity;
	return N_OK;
}

int NBiographicDataSchemaSetElementCapacity(NObj *h, int value)
{
	NCHECK(h, NBDS);
	Schema *s = h->ext;
	if (value < s->count) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "capacity %d is less than the count", value);
	s->items = realloc(s->items, sizeof(Element) * (value ? value : 1));
	s->capacity = value;
	return N_OK;
}

int NBiographicDataSchemaSetElement(NObj *h, int index, const Element *value)
{
	NCHECK(h, NBDS);
	Schema *s = h->ext;
	if (index < 0 || index >= s->count) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index);
	int result = checkElement(value);
	if (result) return result;
	freeContent(&s->items[index]);
	copyTo(&s->items[index], value);
	return N_OK;
}

int NBiographicDataSchemaAddElement(NObj *h, const Element *value, int *rIndex)
{
	NCHECK(h, NBDS);
	int index = ((Schema *)h->ext)->count;
	int result = insert(h, index, value);
	if (!result && rIndex) *rIndex = index;
	return result;
}

int NBiographicDataSchemaInsertElement(NObj *h, int index, const Element *value)
{
	NCHECK(h, NBDS);
	return insert(h, index, value);
}

int NBiographicDataSchemaRemoveElementAt(NObj *h, int index)
{
	NCHECK(h, NBDS);
	Schema *s = h->ext;
	if (index < 0 || index >= s->count) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index);
	freeContent(&s->items[index]);
	memmove(s->items + index, s->items + index + 1, sizeof(Element) * (s->count - index - 1));
	s->count--;
	return N_OK;
}

int NBiographicDataSchemaClearElements(NObj *h)
{
	NCHECK(h, NBDS);
	Schema *s = h->ext;
	for (int i = 0; i < s->count; i++) freeContent(&s->items[i]);
	s->count = 0;
	return N_OK;
}

int NBiographicDataElementCreateN(void *hName, void *hDbColumn, int dataType, Element *value)
{
	NNOTNULL(value, "value");
	value->name = nstr_new(nstr(hName));
	value->dbColumn = nstr_new(nstr(hDbColumn));
	value->dataType = dataType;
	return N_OK;
}

int NBiographicDataElementDispose(Element *value)
{
	NNOTNULL(value, "value");
	freeContent(value);
	return N_OK;
}
