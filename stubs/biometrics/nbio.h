/*
 * Stand-in for the native engine (not the real engine): values that the biometrics library's
 * stand-in sources share. The enum values are those of the Java enums.
 */
#ifndef NBIO_H
#define NBIO_H

#include "nstub.h"

#define NBS_NONE 0
#define NBS_OK 1
#define NBS_CANCELED 2
#define NBS_TIMEOUT 3
#define NBS_INTERNAL_ERROR 4
#define NBS_BAD_OBJECT 5
#define NBS_OBJECT_NOT_FOUND 6
#define NBS_MATCH_NOT_FOUND 7
#define NBS_DUPLICATE_FOUND 8
#define NBS_DUPLICATE_ID 9
#define NBS_ID_NOT_FOUND 10
#define NBS_INVALID_ID 11
#define NBS_SOURCE_ERROR 12

#define NBT_NONE 0
#define NBT_FACE 0x02
#define NBT_VOICE 0x04
#define NBT_FINGER 0x08
#define NBT_IRIS 0x10
#define NBT_PALM 0x20

/* Creates a biometric of a type with its biometric type and status NONE. */
NObj *nbiometric_new(const char *typeName, int biometricType);

#endif
