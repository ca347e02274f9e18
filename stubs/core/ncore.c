/*
 * Stand-in for the native engine's core library (libNCore); not the real engine. It keeps objects
 * behind handles with a type, a reference count, property values, object collections, property and
 * collection change callbacks, strings and the last error, and does plainly what each exported
 * function's name says.
 */
#define _GNU_SOURCE
#include "../nstub.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock;
static pthread_once_t lockOnce = PTHREAD_ONCE_INIT;

static void initLock(void)
{
	pthread_mutexattr_t attr;
	pthread_mutexattr_init(&attr);
	pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&lock, &attr);
}

void nlock(void) { pthread_once(&lockOnce, initLock); pthread_mutex_lock(&lock); }
void nunlock(void) { pthread_mutex_unlock(&lock); }

void *nalloc(size_t size)
{
	void *p = calloc(1, size ? size : 1);
	if (!p) abort();
	return p;
}

void nfreemem(void *pointer) { free(pointer); }

/* ---- types ---- */

static NObj **types;
static int typeCount;

static NObj *findType(const char *name)
{
	for (int i = 0; i < typeCount; i++) if (!strcmp(types[i]->typeName, name)) return types[i];
	return NULL;
}

/* A type made before its base is named gets NObject, until a call that names the base. */
NObj *ntype(const char *name, const char *baseName)
{
	nlock();
	NObj *t = findType(name);
	int root = !strcmp(name, "NObject");
	if (!t) {
		t = nalloc(sizeof(NObj));
		t->typeName = strdup(name);
		t->refs = 1;
		types = realloc(types, sizeof(NObj *) * (typeCount + 1));
		types[typeCount++] = t;
		t->type = strcmp(name, "NType") ? ntype("NType", "NObject") : t;
		if (!root) t->baseType = ntype(baseName ? baseName : "NObject", NULL);
		t->ext = baseName ? t : NULL;
	} else if (baseName && !t->ext && !root) {
		t->baseType = ntype(baseName, NULL);
		t->ext = t;
	}
	nunlock();
	return t;
}

int ntype_out(const char *name, const char *baseName, NObj **rhType)
{
	NNOTNULL(rhType, "rhType");
	*rhType = ntype(name, baseName);
	return N_OK;
}

int nis(NObj *object, const char *typeName)
{
	if (!object) return 0;
	for (NObj *t = object->type; t; t = t->baseType) {
		if (!strcmp(t->typeName, typeName)) return 1;
		if (t->baseType == t) break;
	}
	return 0;
}

/* ---- errors: the last one, per thread ---- */

static __thread NObj *lastError;

int nerr(int code, const char *format, ...)
{
	char message[512];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);
	NObj *e = nobj_new("NError");
	nseti(e, "Code", code);
	nsets(e, "Message", message);
	if (lastError) nunref(lastError);
	lastError = e;
	return code;
}

int ncheck(NObj *object, const char *typeName)
{
	if (!object) return nerr(N_E_ARGUMENT_NULL, "object is null");
	if (typeName && !nis(object, typeName)) return nerr(N_E_ARGUMENT, "object is not %s", typeName);
	return N_OK;
}

/* ---- objects ---- */

NObj *nobj_new(const char *typeName)
{
	NObj *o = nalloc(sizeof(NObj));
	o->type = ntype(typeName, NULL);
	o->refs = 1;
	return o;
}

NObj *nref(NObj *object)
{
	if (object && !object->typeName) { nlock(); object->refs++; nunlock(); }
	return object;
}

static void freeCallbacks(NCallback **callbacks, int count)
{
	for (int i = 0; i < count; i++) free(callbacks[i]);
	free(callbacks);
}

void nunref(NObj *object)
{
	if (!object || object->typeName) return;
	nlock();
	int left = --object->refs;
	nunlock();
	if (left > 0) return;
	if (object->destroy) object->destroy(object);
	for (int i = 0; i < object->propCount; i++) {
		NProp *p = &object->props[i];
		free(p->name);
		free(p->s);
		nunref(p->o);
	}
	free(object->props);
	for (int i = 0; i < object->collCount; i++) {
		NColl *c = &object->colls[i];
		for (int j = 0; j < c->count; j++) {
			if (c->items[j]->owner == object) c->items[j]->owner = NULL;
			nunref(c->items[j]);
		}
		free(c->items);
		free(c->name);
		freeCallbacks(c->callbacks, c->callbackCount);
	}
	free(object->colls);
	freeCallbacks(object->propCallbacks, object->propCallbackCount);
	free(object->data);
	free(object);
}

int nout(NObj *object, NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	*rhValue = nref(object);
	return N_OK;
}

int nset_data(NObj *object, const void *data, size_t size)
{
	unsigned char *copy = nalloc(size);
	if (data && size) memcpy(copy, data, size);
	free(object->data);
	object->data = copy;
	object->dataSize = size;
	return N_OK;
}

/* ---- properties ---- */

NProp *nprop(NObj *object, const char *name, int create)
{
	for (int i = 0; i < object->propCount; i++) if (!strcmp(object->props[i].name, name)) return &object->props[i];
	if (!create) return NULL;
	object->props = realloc(object->props, sizeof(NProp) * (object->propCount + 1));
	NProp *p = &object->props[object->propCount++];
	memset(p, 0, sizeof(*p));
	p->name = strdup(name);
	return p;
}

int64_t ngeti(NObj *object, const char *name) { NProp *p = nprop(object, name, 0); return p ? (p->kind == NK_DOUBLE ? (int64_t)p->d : p->i) : 0; }
double ngetd(NObj *object, const char *name) { NProp *p = nprop(object, name, 0); return p ? (p->kind == NK_DOUBLE ? p->d : (double)p->i) : 0; }
const char *ngets(NObj *object, const char *name) { NProp *p = nprop(object, name, 0); return p ? p->s : NULL; }
NObj *ngeto(NObj *object, const char *name) { NProp *p = nprop(object, name, 0); return p ? p->o : NULL; }

void nchanged(NObj *object, const char *name)
{
	nlock();
	int count = object->propCallbackCount;
	NCallback *copy = count ? nalloc(sizeof(NCallback) * count) : NULL;
	for (int i = 0; i < count; i++) copy[i] = *object->propCallbacks[i];
	nunlock();
	for (int i = 0; i < count; i++) ((NPropertyChangedProc)copy[i].proc)(object, name, copy[i].param);
	free(copy);
}

void nseti(NObj *object, const char *name, int64_t value)
{
	nlock();
	NProp *p = nprop(object, name, 1);
	int changed = p->kind != NK_INT || p->i != value;
	p->kind = NK_INT;
	p->i = value;
	nunlock();
	if (changed) nchanged(object, name);
}

void nsetd(NObj *object, const char *name, double value)
{
	nlock();
	NProp *p = nprop(object, name, 1);
	int changed = p->kind != NK_DOUBLE || p->d != value;
	p->kind = NK_DOUBLE;
	p->d = value;
	nunlock();
	if (changed) nchanged(object, name);
}

void nsets(NObj *object, const char *name, const char *value)
{
	nlock();
	NProp *p = nprop(object, name, 1);
	int changed = p->kind != NK_STRING || (p->s == NULL) != (value == NULL) || (value && strcmp(p->s, value));
	free(p->s);
	p->kind = NK_STRING;
	p->s = value ? strdup(value) : NULL;
	nunlock();
	if (changed) nchanged(object, name);
}

void nseto(NObj *object, const char *name, NObj *value)
{
	nlock();
	NProp *p = nprop(object, name, 1);
	NObj *old = p->o;
	p->kind = NK_OBJECT;
	p->o = nref(value);
	nunlock();
	if (old != value) nchanged(object, name);
	nunref(old);
}

int ngeti_out(NObj *object, const char *typeName, const char *name, int *rValue)
{
	NCHECK(object, typeName);
	NNOTNULL(rValue, "rValue");
	*rValue = (int)ngeti(object, name);
	return N_OK;
}

int nseti_in(NObj *object, const char *typeName, const char *name, int64_t value)
{
	NCHECK(object, typeName);
	nseti(object, name, value);
	return N_OK;
}

int ngetd_out(NObj *object, const char *typeName, const char *name, double *rValue)
{
	NCHECK(object, typeName);
	NNOTNULL(rValue, "rValue");
	*rValue = ngetd(object, name);
	return N_OK;
}

int ngetf_out(NObj *object, const char *typeName, const char *name, float *rValue)
{
	NCHECK(object, typeName);
	NNOTNULL(rValue, "rValue");
	*rValue = (float)ngetd(object, name);
	return N_OK;
}

int nsetd_in(NObj *object, const char *typeName, const char *name, double value)
{
	NCHECK(object, typeName);
	nsetd(object, name, value);
	return N_OK;
}

int ngeto_out(NObj *object, const char *typeName, const char *name, NObj **rhValue)
{
	NCHECK(object, typeName);
	return nout(ngeto(object, name), rhValue);
}

int nseto_in(NObj *object, const char *typeName, const char *name, NObj *value)
{
	NCHECK(object, typeName);
	nseto(object, name, value);
	return N_OK;
}

int ngets_out(NObj *object, const char *typeName, const char *name, void **rhValue)
{
	NCHECK(object, typeName);
	NNOTNULL(rhValue, "rhValue");
	const char *s = ngets(object, name);
	*rhValue = s ? nstr_new(s) : NULL;
	return N_OK;
}

int nsets_in(NObj *object, const char *typeName, const char *name, void *hValue)
{
	NCHECK(object, typeName);
	nsets(object, name, nstr(hValue));
	return N_OK;
}

/* ---- collections ---- */

NColl *ncoll(NObj *object, const char *name)
{
	for (int i = 0; i < object->collCount; i++) if (!strcmp(object->colls[i].name, name)) return &object->colls[i];
	object->colls = realloc(object->colls, sizeof(NColl) * (object->collCount + 1));
	NColl *c = &object->colls[object->collCount++];
	memset(c, 0, sizeof(*c));
	c->name = strdup(name);
	return c;
}

static void fireCollection(NObj *object, const char *name, int action, int newIndex, NObj **newItems, int newCount,
	int oldIndex, NObj **oldItems, int oldCount)
{
	nlock();
	NColl *c = ncoll(object, name);
	int count = c->callbackCount;
	NCallback *copy = count ? nalloc(sizeof(NCallback) * count) : NULL;
	for (int i = 0; i < count; i++) copy[i] = *c->callbacks[i];
	nunlock();
	for (int i = 0; i < count; i++) {
		((NCollectionChangedProc)copy[i].proc)(object, action, newIndex, newItems, newCount, oldIndex, oldItems, oldCount, copy[i].param);
	}
	free(copy);
}

int ncoll_insert(NObj *object, const char *name, int index, NObj *item)
{
	NNOTNULL(item, "item");
	nlock();
	NColl *c = ncoll(object, name);
	if (index < 0 || index > c->count) { nunlock(); return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index); }
	if (c->count == c->capacity) {
		c->capacity = c->capacity ? c->capacity * 2 : 4;
		c->items = realloc(c->items, sizeof(NObj *) * c->capacity);
	}
	memmove(c->items + index + 1, c->items + index, sizeof(NObj *) * (c->count - index));
	c->items[index] = nref(item);
	c->count++;
	if (!item->owner) item->owner = object;
	nunlock();
	fireCollection(object, name, NCA_ADD, index, &item, 1, -1, NULL, 0);
	return N_OK;
}

int ncoll_add(NObj *object, const char *name, NObj *item)
{
	nlock();
	int index = ncoll(object, name)->count;
	nunlock();
	return ncoll_insert(object, name, index, item);
}

int ncoll_remove_at(NObj *object, const char *name, int index)
{
	nlock();
	NColl *c = ncoll(object, name);
	if (index < 0 || index >= c->count) { nunlock(); return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index); }
	NObj *item = c->items[index];
	memmove(c->items + index, c->items + index + 1, sizeof(NObj *) * (c->count - index - 1));
	c->count--;
	if (item->owner == object) item->owner = NULL;
	nunlock();
	fireCollection(object, name, NCA_REMOVE, -1, NULL, 0, index, &item, 1);
	nunref(item);
	return N_OK;
}

int ncoll_set(NObj *object, const char *name, int index, NObj *item)
{
	NNOTNULL(item, "item");
	nlock();
	NColl *c = ncoll(object, name);
	if (index < 0 || index >= c->count) { nunlock(); return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index); }
	NObj *old = c->items[index];
	c->items[index] = nref(item);
	if (!item->owner) item->owner = object;
	if (old->owner == object) old->owner = NULL;
	nunlock();
	fireCollection(object, name, NCA_REPLACE, index, &item, 1, index, &old, 1);
	nunref(old);
	return N_OK;
}

int ncoll_clear(NObj *object, const char *name)
{
	nlock();
	NColl *c = ncoll(object, name);
	int count = c->count;
	NObj **items = c->items;
	c->items = NULL;
	c->count = c->capacity = 0;
	for (int i = 0; i < count; i++) if (items[i]->owner == object) items[i]->owner = NULL;
	nunlock();
	fireCollection(object, name, NCA_RESET, -1, NULL, 0, -1, NULL, 0);
	for (int i = 0; i < count; i++) nunref(items[i]);
	free(items);
	return N_OK;
}

int ncoll_count_out(NObj *object, const char *typeName, const char *name, int *rCount)
{
	NCHECK(object, typeName);
	NNOTNULL(rCount, "rCount");
	nlock();
	*rCount = ncoll(object, name)->count;
	nunlock();
	return N_OK;
}

int ncoll_get_out(NObj *object, const char *typeName, const char *name, int index, NObj **rhValue)
{
	NCHECK(object, typeName);
	NNOTNULL(rhValue, "rhValue");
	nlock();
	NColl *c = ncoll(object, name);
	if (index < 0 || index >= c->count) { nunlock(); return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "index %d is out of range", index); }
	*rhValue = nref(c->items[index]);
	nunlock();
	return N_OK;
}

int ncoll_all_out(NObj *object, const char *typeName, const char *name, NObj ***rarhValues, int *rCount)
{
	NCHECK(object, typeName);
	NNOTNULL(rarhValues, "rarhValues");
	NNOTNULL(rCount, "rCount");
	nlock();
	NColl *c = ncoll(object, name);
	NObj **values = nalloc(sizeof(NObj *) * c->count);
	for (int i = 0; i < c->count; i++) values[i] = nref(c->items[i]);
	*rarhValues = values;
	*rCount = c->count;
	nunlock();
	return N_OK;
}

int ncoll_add_cb(NObj *object, const char *typeName, const char *name, NCallback *callback)
{
	NCHECK(object, typeName);
	NNOTNULL(callback, "callback");
	nlock();
	NColl *c = ncoll(object, name);
	c->callbacks = realloc(c->callbacks, sizeof(NCallback *) * (c->callbackCount + 1));
	NCallback *copy = nalloc(sizeof(NCallback));
	*copy = *callback;
	c->callbacks[c->callbackCount++] = copy;
	nunlock();
	return N_OK;
}

static int removeCallback(NCallback **callbacks, int *count, NCallback *callback)
{
	for (int i = 0; i < *count; i++) {
		if (callbacks[i]->proc == callback->proc && callbacks[i]->param == callback->param) {
			free(callbacks[i]);
			memmove(callbacks + i, callbacks + i + 1, sizeof(NCallback *) * (*count - i - 1));
			(*count)--;
			return N_OK;
		}
	}
	return nerr(N_E_ARGUMENT, "callback is not registered");
}

int ncoll_remove_cb(NObj *object, const char *typeName, const char *name, NCallback *callback)
{
	NCHECK(object, typeName);
	NNOTNULL(callback, "callback");
	nlock();
	NColl *c = ncoll(object, name);
	int result = removeCallback(c->callbacks, &c->callbackCount, callback);
	nunlock();
	return result;
}

/* ---- strings ---- */

void *nstr_new(const char *value) { return value ? strdup(value) : NULL; }
const char *nstr(void *hString) { return (const char *)hString; }

/* ---- exported functions ---- */

int NObjectTypeOf(NObj **rhValue) { return ntype_out("NObject", NULL, rhValue); }
int NTypeTypeOf(NObj **rhValue) { return ntype_out("NType", "NObject", rhValue); }
int NErrorTypeOf(NObj **rhValue) { return ntype_out("NError", "NObject", rhValue); }

int NObjectRef(NObj *object) { NCHECK(object, NULL); nref(object); return N_OK; }
int NObjectUnref(NObj *object) { nunref(object); return N_OK; }

int NObjectGetType(NObj *object, NObj **rhType)
{
	NCHECK(object, NULL);
	return nout(object->type, rhType);
}

int NTypeGetBaseType(NObj *type, NObj **rhValue)
{
	NCHECK(type, "NType");
	return nout(type->baseType, rhValue);
}

int NTypeGetName(NObj *type, void **rhValue)
{
	NCHECK(type, "NType");
	NNOTNULL(rhValue, "rhValue");
	*rhValue = nstr_new(type->typeName);
	return N_OK;
}

int NObjectGetOwner(NObj *object, NObj **rhValue)
{
	NCHECK(object, NULL);
	nlock();
	int result = nout(object->owner, rhValue);
	nunlock();
	return result;
}

int NObjectGetPropertyP(NObj *object, const char *name, int kind, int64_t *rInt, double *rDouble, void **rhString, NObj **rhObject)
{
	NCHECK(object, NULL);
	NNOTNULL(name, "name");
	nlock();
	NProp *p = nprop(object, name, 0);
	if (!p) {
		nunlock();
		return nerr(N_E_ARGUMENT, "%s has no property %s", object->type->typeName, name);
	}
	if (kind == NK_INT && rInt) *rInt = ngeti(object, name);
	else if (kind == NK_DOUBLE && rDouble) *rDouble = ngetd(object, name);
	else if (kind == NK_STRING && rhString) *rhString = nstr_new(p->s);
	else if (kind == NK_OBJECT && rhObject) *rhObject = nref(p->o);
	else { nunlock(); return nerr(N_E_ARGUMENT, "kind %d is not known", kind); }
	nunlock();
	return N_OK;
}

int NObjectSetPropertyP(NObj *object, const char *name, int kind, int64_t intValue, double doubleValue, const char *stringValue, NObj *objectValue)
{
	NCHECK(object, NULL);
	NNOTNULL(name, "name");
	switch (kind) {
	case NK_INT: nseti(object, name, intValue); break;
	case NK_DOUBLE: nsetd(object, name, doubleValue); break;
	case NK_STRING: nsets(object, name, stringValue); break;
	case NK_OBJECT: nseto(object, name, objectValue); break;
	default: return nerr(N_E_ARGUMENT, "kind %d is not known", kind);
	}
	return N_OK;
}

int NObjectAddPropertyChanged(NObj *object, NCallback *callback)
{
	NCHECK(object, NULL);
	NNOTNULL(callback, "callback");
	nlock();
	object->propCallbacks = realloc(object->propCallbacks, sizeof(NCallback *) * (object->propCallbackCount + 1));
	NCallback *copy = nalloc(sizeof(NCallback));
	*copy = *callback;
	object->propCallbacks[object->propCallbackCount++] = copy;
	nunlock();
	return N_OK;
}

int NObjectRemovePropertyChanged(NObj *object, NCallback *callback)
{
	NCHECK(object, NULL);
	NNOTNULL(callback, "callback");
	nlock();
	int result = removeCallback(object->propCallbacks, &object->propCallbackCount, callback);
	nunlock();
	return result;
}

int NCallbackCreate(void *proc, void *param, NCallback **rhValue)
{
	NNOTNULL(proc, "proc");
	NNOTNULL(rhValue, "rhValue");
	NCallback *c = nalloc(sizeof(NCallback));
	c->proc = proc;
	c->param = param;
	*rhValue = c;
	return N_OK;
}

int NCallbackFree(NCallback *callback) { free(callback); return N_OK; }

int NErrorGetLast(NObj **rhValue) { return nout(lastError, rhValue); }

int NStringCreate(const char *value, void **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	*rhValue = nstr_new(value);
	return N_OK;
}

int NStringFree(void *hValue) { free(hValue); return N_OK; }
int NFree(void *pointer) { free(pointer); return N_OK; }

/* ---- NBuffer: a copy of bytes ---- */

int NBufferTypeOf(NObj **rhValue) { return ntype_out("NBuffer", "NObject", rhValue); }

int NBufferCreateFromData(const void *data, int size, NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	if (size < 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "size is negative");
	if (size && !data) return nerr(N_E_ARGUMENT_NULL, "data is null");
	NObj *b = nobj_new("NBuffer");
	nset_data(b, data, (size_t)size);
	*rhValue = b;
	return N_OK;
}

int NBufferGetSize(NObj *buffer, int *rValue)
{
	NCHECK(buffer, "NBuffer");
	NNOTNULL(rValue, "rValue");
	*rValue = (int)buffer->dataSize;
	return N_OK;
}

int NBufferCopyTo(NObj *buffer, void *data, int size)
{
	NCHECK(buffer, "NBuffer");
	NNOTNULL(data, "data");
	if (size < (int)buffer->dataSize) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "size is too small");
	memcpy(data, buffer->data, buffer->dataSize);
	return N_OK;
}

/* ---- NSoundBuffer: 16-bit mono samples at a sample rate ---- */

int NSoundBufferTypeOf(NObj **rhValue) { return ntype_out("NSoundBuffer", "NObject", rhValue); }

int NSoundBufferCreate(int sampleRate, const short *samples, int sampleCount, NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	if (sampleRate <= 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "sample rate must be positive");
	if (sampleCount < 0) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "sample count is negative");
	if (sampleCount && !samples) return nerr(N_E_ARGUMENT_NULL, "samples is null");
	NObj *s = nobj_new("NSoundBuffer");
	nset_data(s, samples, sizeof(short) * (size_t)sampleCount);
	nseti(s, "SampleRate", sampleRate);
	*rhValue = s;
	return N_OK;
}

int NSoundBufferGetSampleRate(NObj *buffer, int *rValue) { return ngeti_out(buffer, "NSoundBuffer", "SampleRate", rValue); }

int NSoundBufferGetLength(NObj *buffer, int *rValue)
{
	NCHECK(buffer, "NSoundBuffer");
	NNOTNULL(rValue, "rValue");
	*rValue = (int)(buffer->dataSize / sizeof(short));
	return N_OK;
}

int NSoundBufferCopySamples(NObj *buffer, short *samples, int sampleCount)
{
	NCHECK(buffer, "NSoundBuffer");
	NNOTNULL(samples, "samples");
	if ((size_t)sampleCount < buffer->dataSize / sizeof(short)) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "sampleCount is too small");
	memcpy(samples, buffer->data, buffer->dataSize);
	return N_OK;
}
