/*
 * Stand-in for the native engine (not the real engine): asynchronous operations, exported by
 * libNCore (core/nasync.c). nasync_start runs proc(operation, arg) on a thread of its own and hands
 * out the operation's handle at once; proc sets the operation's result with one nasync_result_*
 * call and returns a result code, whose last error becomes the operation's error when it is
 * negative. Then the operation completes: waiters wake and its completed callbacks run on that
 * thread.
 */
#ifndef NASYNC_H
#define NASYNC_H

#include "nstub.h"

/* Result kinds, as NAsyncOperation reads them. */
#define NAR_NONE 0
#define NAR_INT 1
#define NAR_ENUM 2    /* value of the enum type named */
#define NAR_OBJECT 3
#define NAR_STRINGS 4 /* array of strings */
#define NAR_OBJECTS 5 /* array of objects of the type named */

typedef int (*NAsyncProc)(NObj *operation, void *arg);

/* Starts proc on a thread; freeArg(arg) runs after it. */
int nasync_start(NAsyncProc proc, void *arg, void (*freeArg)(void *arg), NObj **rhOperation);
void nasync_result_int(NObj *operation, int value);
void nasync_result_enum(NObj *operation, const char *typeName, int value);
void nasync_result_object(NObj *operation, NObj *value);                   /* takes a reference */
void nasync_result_strings(NObj *operation, char **values, int count);     /* takes the array and strings */
void nasync_result_objects(NObj *operation, const char *typeName, NObj **values, int count); /* takes the array and references */

#endif
