/*
 * Stand-in for the native engine's asynchronous operations (libNCore); not the real engine. See
 * nasync.h: an operation runs its procedure on a thread of its own, keeps the result or the error,
 * wakes its waiters and calls its completed callbacks, at once for a callback added after it
 * completed.
 */
#include "../nasync.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define NA "NAsyncOperation"

typedef int (*NCompletedProc)(NObj *operation, void *param);

typedef struct NAsync {
	pthread_mutex_t mutex;
	pthread_cond_t cond;
	int done;
	int kind;
	NObj *type;
	int64_t value;
	NObj *object;
	void **array;
	int count;
	NObj *error;
	NCallback *callbacks;
	int callbackCount;
	NAsyncProc proc;
	void *arg;
	void (*freeArg)(void *arg);
} NAsync;

int NErrorGetLast(NObj **rhValue);

static void destroyAsync(NObj *operation)
{
	NAsync *a = operation->ext;
	nunref(a->object);
	nunref(a->error);
	for (int i = 0; i < a->count; i++) {
		if (a->kind == NAR_STRINGS) free(a->array[i]);
		else nunref(a->array[i]);
	}
	free(a->array);
	free(a->callbacks);
	pthread_mutex_destroy(&a->mutex);
	pthread_cond_destroy(&a->cond);
	free(a);
}

static void *runAsync(void *param)
{
	NObj *operation = param;
	NAsync *a = operation->ext;
	int result = a->proc(operation, a->arg);
	NObj *error = NULL;
	if (result < 0) NErrorGetLast(&error);
	pthread_mutex_lock(&a->mutex);
	a->error = error;
	a->done = 1;
	int count = a->callbackCount;
	NCallback *callbacks = a->callbacks;
	a->callbacks = NULL;
	a->callbackCount = 0;
	pthread_cond_broadcast(&a->cond);
	pthread_mutex_unlock(&a->mutex);
	for (int i = 0; i < count; i++) ((NCompletedProc)callbacks[i].proc)(operation, callbacks[i].param);
	free(callbacks);
	if (a->freeArg) a->freeArg(a->arg);
	nunref(operation);
	return NULL;
}

int nasync_start(NAsyncProc proc, void *arg, void (*freeArg)(void *arg), NObj **rhOperation)
{
	NNOTNULL(rhOperation, "rhAsyncResult");
	NObj *operation = nobj_new(NA);
	NAsync *a = nalloc(sizeof(NAsync));
	pthread_mutex_init(&a->mutex, NULL);
	pthread_cond_init(&a->cond, NULL);
	a->proc = proc;
	a->arg = arg;
	a->freeArg = freeArg;
	operation->ext = a;
	operation->destroy = destroyAsync;
	pthread_t thread;
	pthread_attr_t attr;
	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	nref(operation);
	if (pthread_create(&thread, &attr, runAsync, operation)) {
		pthread_attr_destroy(&attr);
		nunref(operation);
		nunref(operation);
		if (freeArg) freeArg(arg);
		return nerr(N_E_FAILED, "no thread for the operation");
	}
	pthread_attr_destroy(&attr);
	*rhOperation = operation;
	return N_OK;
}

static void setResult(NObj *operation, int kind, const char *typeName, int64_t value, NObj *object, void **array, int count)
{
	NAsync *a = operation->ext;
	a->kind = kind;
	a->type = typeName ? ntype(typeName, NULL) : NULL;
	a->value = value;
	a->object = object;
	a->array = array;
	a->count = count;
}

void nasync_result_int(NObj *operation, int value) { setResult(operation, NAR_INT, NULL, value, NULL, NULL, 0); }
void nasync_result_enum(NObj *operation, const char *typeName, int value) { setResult(operation, NAR_ENUM, typeName, value, NULL, NULL, 0); }
void nasync_result_object(NObj *operation, NObj *value) { setResult(operation, NAR_OBJECT, NULL, 0, value, NULL, 0); }
void nasync_result_strings(NObj *operation, char **values, int count) { setResult(operation, NAR_STRINGS, NULL, 0, NULL, (void **)values, count); }
void nasync_result_objects(NObj *operation, const char *typeName, NObj **values, int count) { setResult(operation, NAR_OBJECTS, typeName, 0, NULL, (void **)values, count); }

/* ---- exported functions ---- */

int NAsyncOperationTypeOf(NObj **rhValue) { return ntype_out(NA, "NObject", rhValue); }

int NAsyncOperationWait(NObj *operation)
{
	NCHECK(operation, NA);
	NAsync *a = operation->ext;
	pthread_mutex_lock(&a->mutex);
	while (!a->done) pthread_cond_wait(&a->cond, &a->mutex);
	pthread_mutex_unlock(&a->mutex);
	return N_OK;
}

static int checkDone(NObj *operation)
{
	NCHECK(operation, NA);
	NAsync *a = operation->ext;
	pthread_mutex_lock(&a->mutex);
	int done = a->done;
	pthread_mutex_unlock(&a->mutex);
	return done ? N_OK : nerr(N_E_INVALID_OPERATION, "the operation has not completed");
}

int NAsyncOperationGetError(NObj *operation, NObj **rhValue)
{
	int result = checkDone(operation);
	if (result) return result;
	return nout(((NAsync *)operation->ext)->error, rhValue);
}

/* Hands out the result: a new reference to an object, new copies of an array and its items. */
int NAsyncOperationGetResultP(NObj *operation, int *rKind, NObj **rhType, int64_t *rValue, void **rpValue, int *rCount)
{
	int result = checkDone(operation);
	if (result) return result;
	NNOTNULL(rKind, "rKind");
	NNOTNULL(rhType, "rhType");
	NNOTNULL(rValue, "rValue");
	NNOTNULL(rpValue, "rpValue");
	NNOTNULL(rCount, "rCount");
	NAsync *a = operation->ext;
	*rKind = a->kind;
	*rhType = a->type;
	*rValue = a->value;
	*rCount = a->count;
	*rpValue = NULL;
	if (a->kind == NAR_OBJECT) {
		*rpValue = nref(a->object);
	} else if (a->kind == NAR_STRINGS || a->kind == NAR_OBJECTS) {
		void **copy = nalloc(sizeof(void *) * a->count);
		for (int i = 0; i < a->count; i++) copy[i] = a->kind == NAR_STRINGS ? nstr_new(a->array[i]) : (void *)nref(a->array[i]);
		*rpValue = copy;
	}
	return N_OK;
}

int NAsyncOperationAddCompleted(NObj *operation, NCallback *callback)
{
	NCHECK(operation, NA);
	NNOTNULL(callback, "callback");
	NAsync *a = operation->ext;
	pthread_mutex_lock(&a->mutex);
	if (!a->done) {
		a->callbacks = realloc(a->callbacks, sizeof(NCallback) * (a->callbackCount + 1));
		a->callbacks[a->callbackCount++] = *callback;
		pthread_mutex_unlock(&a->mutex);
		return N_OK;
	}
	pthread_mutex_unlock(&a->mutex);
	((NCompletedProc)callback->proc)(operation, callback->param);
	return N_OK;
}
