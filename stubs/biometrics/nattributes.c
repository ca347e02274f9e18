/*
 * Stand-in for the native engine's face and iris attributes (libNBiometrics); not the real engine.
 * It does no real biometrics. nengine.c finds a face's box and calls nlattributes_details, which
 * derives the rest from the box's gray values (nimage_gray) by these rules:
 * - "AttributeValue.<id>": the box is cut into 8 x 8 cells as for the template; the attributes
 *   EYES_OPEN, DARK_GLASSES, GLASSES, MOUTH_OPEN, BEARD, MUSTACHE, HEAD_COVERING, SMILE (402 ...
 *   408, 420), the emotions (540 ... 547) and the ethnicities (560 ... 565), in that order, take
 *   the cells in rows from the top left: the cell's mean gray * 100 / 255. AGE (400): the box's
 *   height * 100 / the image's height, 1 to 100.
 * - "Gender": MALE when the box's mean gray is below 128, else FEMALE; "GenderConfidence":
 *   |mean - 128| * 100 / 128.
 * - "IcaoWarnings": ROLL_LEFT / ROLL_RIGHT for a roll above 10 / below -10 degrees, YAW_RIGHT /
 *   YAW_LEFT and PITCH_DOWN / PITCH_UP the same for yaw and pitch; TOO_NEAR when the box is wider
 *   than 3/4 of the image, TOO_FAR when narrower than 1/8; TOO_WEST / TOO_EAST / TOO_NORTH /
 *   TOO_SOUTH when the box's centre lies in the image's outer quarter on that side; FACE_DARKNESS
 *   for a mean gray below 50, WASHED_OUT above 205.
 * - "LivenessAction": a face turned more than 10 degrees is asked to turn back: TURN_LEFT for a
 *   yaw above 10, TURN_RIGHT below -10, else TURN_UP for a pitch above 10, TURN_DOWN below -10;
 *   none otherwise. "LivenessScore": the quality; "LivenessTargetYaw": 0, the centre.
 * - "FeaturePoints": the box's four corners and the centres of its four sides, each an
 *   "NLFeaturePoint" object with "X", "Y" and "Confidence" (the detection confidence).
 * An iris's NEAttributes keeps its boundaries as object collections of "NPoint" objects ("X",
 * "Y"); the functions here hand them out as x, y int pairs, and their change callbacks get the
 * changed points as arrays of such pairs.
 */
#include "nbio.h"

#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <stdio.h>

#define NL "NLAttributes"
#define NEA "NEAttributes"

static const int CELL_ATTRIBUTES[] = { 402, 403, 404, 405, 406, 407, 408, 420,
	540, 541, 542, 543, 544, 545, 546, 547, 560, 561, 562, 563, 564, 565 };

#define ICAO_ROLL_LEFT (1 << 13)
#define ICAO_ROLL_RIGHT (1 << 14)
#define ICAO_YAW_LEFT (1 << 15)
#define ICAO_YAW_RIGHT (1 << 16)
#define ICAO_PITCH_UP (1 << 17)
#define ICAO_PITCH_DOWN (1 << 18)
#define ICAO_TOO_NEAR (1 << 19)
#define ICAO_TOO_FAR (1 << 20)
#define ICAO_TOO_NORTH (1 << 21)
#define ICAO_TOO_SOUTH (1 << 22)
#define ICAO_TOO_WEST (1 << 23)
#define ICAO_TOO_EAST (1 << 24)
#define ICAO_FACE_DARKNESS (1 << 7)
#define ICAO_WASHED_OUT (1 << 9)
#define LIVENESS_TURN_LEFT (1 << 5)
#define LIVENESS_TURN_RIGHT (1 << 6)
#define LIVENESS_TURN_UP (1 << 7)
#define LIVENESS_TURN_DOWN (1 << 8)

static void featurePoint(NObj *attributes, int x, int y, int confidence)
{
	NObj *p = nobj_new("NLFeaturePoint");
	nseti(p, "X", x);
	nseti(p, "Y", y);
	nseti(p, "Confidence", confidence);
	ncoll_add(attributes, "FeaturePoints", p);
	nunref(p);
}

void nlattributes_details(NObj *a, NObj *image, int bx, int by, int bw, int bh)
{
	int iw = (int)ngeti(image, "Width"), ih = (int)ngeti(image, "Height");
	double sum = 0;
	for (int y = by; y < by + bh; y++) for (int x = bx; x < bx + bw; x++) sum += nimage_gray(image, x, y);
	double mean = sum / ((double)bw * bh);
	char key[64];
	for (int k = 0; k < (int)(sizeof(CELL_ATTRIBUTES) / sizeof(int)); k++) {
		int i = k % 8, j = k / 8;
		int xa = bx + i * bw / 8, xb = bx + (i + 1) * bw / 8, ya = by + j * bh / 8, yb = by + (j + 1) * bh / 8;
		if (xb <= xa) xb = xa + 1;
		if (yb <= ya) yb = ya + 1;
		long cell = 0;
		for (int y = ya; y < yb; y++) for (int x = xa; x < xb; x++) cell += nimage_gray(image, x, y);
		snprintf(key, sizeof(key), "AttributeValue.%d", CELL_ATTRIBUTES[k]);
		nseti(a, key, cell / ((long)(xb - xa) * (yb - ya)) * 100 / 255);
	}
	int age = bh * 100 / ih;
	nseti(a, "AttributeValue.400", age < 1 ? 1 : age);
	nseti(a, "Gender", mean < 128 ? 1 : 2);
	nseti(a, "GenderConfidence", (int)(fabs(mean - 128) * 100 / 128));

	double roll = ngetd(a, "Roll"), yaw = ngetd(a, "Yaw"), pitch = ngetd(a, "Pitch");
	int cx = bx + bw / 2, cy = by + bh / 2, icao = 0;
	if (roll > 10) icao |= ICAO_ROLL_LEFT;
	if (roll < -10) icao |= ICAO_ROLL_RIGHT;
	if (yaw > 10) icao |= ICAO_YAW_RIGHT;
	if (yaw < -10) icao |= ICAO_YAW_LEFT;
	if (pitch > 10) icao |= ICAO_PITCH_DOWN;
	if (pitch < -10) icao |= ICAO_PITCH_UP;
	if (bw * 4 > iw * 3) icao |= ICAO_TOO_NEAR;
	if (bw * 8 < iw) icao |= ICAO_TOO_FAR;
	if (cx * 4 < iw) icao |= ICAO_TOO_WEST;
	if (cx * 4 > iw * 3) icao |= ICAO_TOO_EAST;
	if (cy * 4 < ih) icao |= ICAO_TOO_NORTH;
	if (cy * 4 > ih * 3) icao |= ICAO_TOO_SOUTH;
	if (mean < 50) icao |= ICAO_FACE_DARKNESS;
	if (mean > 205) icao |= ICAO_WASHED_OUT;
	nseti(a, "IcaoWarnings", icao);
	nseti(a, "LivenessAction", yaw > 10 ? LIVENESS_TURN_LEFT : yaw < -10 ? LIVENESS_TURN_RIGHT
		: pitch > 10 ? LIVENESS_TURN_UP : pitch < -10 ? LIVENESS_TURN_DOWN : 0);
	nseti(a, "LivenessScore", ngeti(a, "Quality"));
	nsetd(a, "LivenessTargetYaw", 0);

	int confidence = (int)ngeti(a, "DetectionConfidence"), r = bx + bw - 1, b = by + bh - 1;
	featurePoint(a, bx, by, confidence);
	featurePoint(a, r, by, confidence);
	featurePoint(a, r, b, confidence);
	featurePoint(a, bx, b, confidence);
	featurePoint(a, cx, by, confidence);
	featurePoint(a, r, cy, confidence);
	featurePoint(a, cx, b, confidence);
	featurePoint(a, bx, cy, confidence);
}

int NLAttributesGetFeaturePointCount(NObj *h, int *rValue) { return ncoll_count_out(h, NL, "FeaturePoints", rValue); }

int NLAttributesGetFeaturePoint(NObj *h, int index, int *rValue)
{
	NObj *p;
	NNOTNULL(rValue, "rValue");
	int result = ncoll_get_out(h, NL, "FeaturePoints", index, &p);
	if (result) return result;
	rValue[0] = (int)ngeti(p, "X");
	rValue[1] = (int)ngeti(p, "Y");
	rValue[2] = (int)ngeti(p, "Confidence");
	nunref(p);
	return N_OK;
}

/* ---- NEAttributes' boundaries ---- */

#define BOUNDARY(inner) ((inner) ? "InnerBoundaryPoints" : "OuterBoundaryPoints")

typedef int (*NPointsChangedProc)(NObj *object, int action, int newIndex, const int *newItems, int newCount,
	int oldIndex, const int *oldItems, int oldCount, void *param);

/* A registered callback: the caller's callback, which pointsChanged calls with the points. */
typedef struct Listener { NObj *object; int inner; NCallback target; struct Listener *next; } Listener;

static Listener *listeners;
static pthread_mutex_t listenersLock = PTHREAD_MUTEX_INITIALIZER;

static int *points(NObj **items, int count)
{
	int *values = nalloc(sizeof(int) * 2 * count);
	for (int i = 0; i < count; i++) {
		values[2 * i] = (int)ngeti(items[i], "X");
		values[2 * i + 1] = (int)ngeti(items[i], "Y");
	}
	return values;
}

static int pointsChanged(NObj *object, int action, int newIndex, NObj **newItems, int newCount,
	int oldIndex, NObj **oldItems, int oldCount, void *param)
{
	Listener *l = param;
	int *newPoints = points(newItems, newCount), *oldPoints = points(oldItems, oldCount);
	int result = ((NPointsChangedProc)l->target.proc)(object, action, newIndex, newPoints, newCount, oldIndex,
		oldPoints, oldCount, l->target.param);
	free(newPoints);
	free(oldPoints);
	return result;
}

int NEAttributesGetBoundaryPointCount(NObj *h, int inner, int *rValue) { return ncoll_count_out(h, NEA, BOUNDARY(inner), rValue); }

int NEAttributesGetBoundaryPoint(NObj *h, int inner, int index, int *rValue)
{
	NObj *p;
	NNOTNULL(rValue, "rValue");
	int result = ncoll_get_out(h, NEA, BOUNDARY(inner), index, &p);
	if (result) return result;
	rValue[0] = (int)ngeti(p, "X");
	rValue[1] = (int)ngeti(p, "Y");
	nunref(p);
	return N_OK;
}

int NEAttributesAddBoundaryPoint(NObj *h, int inner, int x, int y)
{
	NCHECK(h, NEA);
	NObj *p = nobj_new("NPoint");
	nseti(p, "X", x);
	nseti(p, "Y", y);
	int result = ncoll_add(h, BOUNDARY(inner), p);
	nunref(p);
	return result;
}

int NEAttributesAddBoundaryPointsCollectionChanged(NObj *h, int inner, NCallback *callback)
{
	NCHECK(h, NEA);
	NNOTNULL(callback, "callback");
	Listener *l = nalloc(sizeof(Listener));
	l->object = h;
	l->inner = inner;
	l->target = *callback;
	NCallback own = { (void *)pointsChanged, l };
	int result = ncoll_add_cb(h, NEA, BOUNDARY(inner), &own);
	if (result) { free(l); return result; }
	pthread_mutex_lock(&listenersLock);
	l->next = listeners;
	listeners = l;
	pthread_mutex_unlock(&listenersLock);
	return N_OK;
}

int NEAttributesRemoveBoundaryPointsCollectionChanged(NObj *h, int inner, NCallback *callback)
{
	NCHECK(h, NEA);
	NNOTNULL(callback, "callback");
	pthread_mutex_lock(&listenersLock);
	Listener **p = &listeners;
	while (*p && !((*p)->object == h && (*p)->inner == inner && (*p)->target.proc == callback->proc
		&& (*p)->target.param == callback->param)) p = &(*p)->next;
	Listener *l = *p;
	if (l) *p = l->next;
	pthread_mutex_unlock(&listenersLock);
	if (!l) return nerr(N_E_ARGUMENT, "callback is not registered");
	NCallback own = { (void *)pointsChanged, l };
	int result = ncoll_remove_cb(h, NEA, BOUNDARY(inner), &own);
	free(l);
	return result;
}
