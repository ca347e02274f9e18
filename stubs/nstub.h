/*
 * Stand-in for the native engine (not the real engine): the shared object model of the libraries
 * that the Java bindings load. Objects sit behind handles (pointers to NObj) with a type, a
 * reference count, named property values, named object collections, property and collection
 * change callbacks and an owner; the last error is kept per thread. Every stand-in source includes
 * this header; the functions here are exported by libNCore.
 */
#ifndef NSTUB_H
#define NSTUB_H

#include <stddef.h>
#include <stdint.h>

#define N_OK 0
#define N_E_FAILED -1
#define N_E_OUT_OF_MEMORY -2
#define N_E_ARGUMENT_NULL -3
#define N_E_ARGUMENT -4
#define N_E_ARGUMENT_OUT_OF_RANGE -5
#define N_E_INVALID_OPERATION -6
#define N_E_NOT_SUPPORTED -7
#define N_E_FORMAT -8
#define N_E_IO -9
#define N_E_TIMEOUT -10

/* Property value kinds, as NObject.getProperty asks for them. */
#define NK_INT 1
#define NK_DOUBLE 2
#define NK_STRING 3
#define NK_OBJECT 4

/* Collection change actions, the ordinals of NCollectionChangedAction. */
#define NCA_ADD 0
#define NCA_REMOVE 1
#define NCA_REPLACE 2
#define NCA_MOVE 3
#define NCA_RESET 4

typedef struct NObj NObj;

typedef int (*NPropertyChangedProc)(NObj *object, const char *name, void *param);
typedef int (*NCollectionChangedProc)(NObj *object, int action, int newIndex, NObj **newItems, int newCount,
	int oldIndex, NObj **oldItems, int oldCount, void *param);

typedef struct NCallback { void *proc; void *param; } NCallback;

typedef struct NProp {
	char *name;
	int kind;
	int64_t i;
	double d;
	char *s;
	NObj *o;
} NProp;

typedef struct NColl {
	char *name;
	NObj **items;
	int count, capacity;
	NCallback **callbacks;
	int callbackCount;
} NColl;

struct NObj {
	NObj *type;      /* the type object; NULL for a type itself */
	int refs;
	char *typeName;  /* set on type objects */
	NObj *baseType;  /* set on type objects */
	NProp *props;
	int propCount;
	NColl *colls;
	int collCount;
	NCallback **propCallbacks;
	int propCallbackCount;
	NObj *owner;     /* not counted */
	unsigned char *data; /* raw data: pixels, samples, bytes */
	size_t dataSize;
	void (*destroy)(NObj *);
	void *ext;       /* per-type extension */
};

void nlock(void);
void nunlock(void);

NObj *ntype(const char *name, const char *baseName);
int ntype_out(const char *name, const char *baseName, NObj **rhType);
int nis(NObj *object, const char *typeName);
NObj *nobj_new(const char *typeName);
NObj *nref(NObj *object);
void nunref(NObj *object);
int nout(NObj *object, NObj **rhValue); /* hands a new reference out */

int nerr(int code, const char *format, ...);
int ncheck(NObj *object, const char *typeName);
#define NCHECK(o, t) do { int _r = ncheck((NObj *)(o), t); if (_r) return _r; } while (0)
#define NNOTNULL(p, n) do { if (!(p)) return nerr(N_E_ARGUMENT_NULL, "%s is null", n); } while (0)

NProp *nprop(NObj *object, const char *name, int create);
int64_t ngeti(NObj *object, const char *name);
double ngetd(NObj *object, const char *name);
const char *ngets(NObj *object, const char *name);
NObj *ngeto(NObj *object, const char *name);
void nseti(NObj *object, const char *name, int64_t value);
void nsetd(NObj *object, const char *name, double value);
void nsets(NObj *object, const char *name, const char *value);
void nseto(NObj *object, const char *name, NObj *value);
void nchanged(NObj *object, const char *name);
/* by-reference outputs of a property */
int ngeti_out(NObj *object, const char *typeName, const char *name, int *rValue);
int nseti_in(NObj *object, const char *typeName, const char *name, int64_t value);
int ngetd_out(NObj *object, const char *typeName, const char *name, double *rValue);
int ngetf_out(NObj *object, const char *typeName, const char *name, float *rValue);
int nsetd_in(NObj *object, const char *typeName, const char *name, double value);
int ngeto_out(NObj *object, const char *typeName, const char *name, NObj **rhValue);
int nseto_in(NObj *object, const char *typeName, const char *name, NObj *value);
int ngets_out(NObj *object, const char *typeName, const char *name, void **rhValue);
int nsets_in(NObj *object, const char *typeName, const char *name, void *hValue);

NColl *ncoll(NObj *object, const char *name);
int ncoll_add(NObj *object, const char *name, NObj *item);
int ncoll_insert(NObj *object, const char *name, int index, NObj *item);
int ncoll_remove_at(NObj *object, const char *name, int index);
int ncoll_set(NObj *object, const char *name, int index, NObj *item);
int ncoll_clear(NObj *object, const char *name);
int ncoll_count_out(NObj *object, const char *typeName, const char *name, int *rCount);
int ncoll_get_out(NObj *object, const char *typeName, const char *name, int index, NObj **rhValue);
int ncoll_all_out(NObj *object, const char *typeName, const char *name, NObj ***rarhValues, int *rCount);
int ncoll_add_cb(NObj *object, const char *typeName, const char *name, NCallback *callback);
int ncoll_remove_cb(NObj *object, const char *typeName, const char *name, NCallback *callback);

/* strings: an HNString is a heap copy of UTF-8 text */
void *nstr_new(const char *value);
const char *nstr(void *hString);
void *nalloc(size_t size);
void nfreemem(void *pointer);

/* raw data held by an object */
int nset_data(NObj *object, const void *data, size_t size);

/* images (core/nimage.c): pixels in rows of Stride bytes */
#define NPF_GRAYSCALE_8U 1
#define NPF_RGB_8U 2
int nimage_bpp(int pixelFormat);
int nimage_new(int pixelFormat, int width, int height, int stride, NObj **rhValue);
int nimage_gray(NObj *image, int x, int y); /* a pixel's gray value, 0 to 255 */

#endif
