/*
 * Stand-in for the native engine's biometric engine (libNBiometrics); not the real engine. It does
 * no real biometrics; it derives everything from the samples by these rules:
 *
 * Faces and irises (from the image's gray values, nimage_gray):
 * - The background is the gray value of the top left pixel; a pixel differs from it by more than
 *   24. The object's box is the bounding box of the pixels that differ; none: OBJECT_NOT_FOUND.
 *   A biometric without an image or sound buffer: BAD_OBJECT.
 * - The template record is the biometric type byte, then the mean gray values of the box cut into
 *   8 x 8 cells (64 bytes).
 * - A face's NLAttributes: "BoundingRect.X", "BoundingRect.Y", "BoundingRect.Width",
 *   "BoundingRect.Height" (the box); "DetectionConfidence" (the percentage of the box's pixels that
 *   differ, at least 1); "Quality" (the box's gray standard deviation * 100 / 64, at most 100);
 *   "NoseTip.X", "NoseTip.Y" (the centre of the differing pixels) with "NoseTip.Confidence" (the
 *   detection confidence); "RightEyeCenter.*" and "LeftEyeCenter.*" (the darkest pixel of the
 *   box's upper left and upper right quarter; the subject's right eye is on the image's left) and
 *   "MouthCenter.*" (the darkest pixel of the lower third's middle half), each with X, Y and
 *   Confidence (how much darker than the box's mean: (mean - value) * 100 / 64, 0 to 100); "Roll"
 *   (the angle of the line from the right eye to the left eye, in degrees), "Yaw" and "Pitch" (the
 *   nose tip's offset from the box centre, as a share of the half width or half height, times 45
 *   degrees); the rest as nattributes.c says (nlattributes_details).
 * - An iris's NEAttributes: "OuterBoundaryAvailable" and "OuterBoundaryPoints" (32 points on the
 *   ellipse inscribed in the box), "InnerBoundaryAvailable" and "InnerBoundaryPoints" (32 points
 *   on the ellipse inscribed in the bounding box of the box's darkest pixels: those at most
 *   min + (max - min) / 4). Each point is an "NPoint" object with "X" and "Y" in an object
 *   collection of that name.
 * Voices (from the sound buffer's 16-bit samples):
 * - NSAttributes "SoundLevel": the samples' root mean square / 32768 (0 to 1); "IsVoiceDetected":
 *   a sound level of at least 0.01; none detected: OBJECT_NOT_FOUND, the attributes still added.
 *   A voice that has its attributes already keeps them, with the new values (their property
 *   change callbacks fire).
 * - The template record is the biometric type byte, then for 32 equal parts of the samples the
 *   mean absolute sample / 128 (at most 255) and then their zero crossings * 510 / part length
 *   (at most 255).
 * Each attributes object has "Status" and is added to the biometric's "Objects" collection after
 * the old ones are cleared, firing the collection's change callbacks; the biometric's "Status" is
 * set. A subject's template (an NBuffer) is the records of its faces, irises and voices in turn;
 * its status is the first biometric status that is not OK, or OK; a subject with no biometric:
 * BAD_OBJECT.
 * Matching:
 * - Two records of the same biometric type score 100 - mean absolute byte difference * 100 / 32,
 *   at least 0; two subjects score the mean, over the first's records, of each record's best score
 *   against the other's records of its type (0 when they share no type). A score of at least
 *   "Matching.Threshold" matches.
 * - An operation that needs a subject's template makes it from its biometrics when it has none.
 * - Galleries are kept in memory per engine, by the "SelectedGalleryId" (null and "" are one
 *   gallery, listed as ""), as ids with template copies in enrollment order; listGalleries gives
 *   the galleries that hold a subject.
 * - Statuses: no id or an empty one INVALID_ID, an enrolled id DUPLICATE_ID, a match found by the
 *   duplicate check DUPLICATE_FOUND, an id not enrolled ID_NOT_FOUND, no match MATCH_NOT_FOUND.
 *   Identify's matching results are the matches, best first, at most "Matching.MaximalResultCount"
 *   (one with "Matching.FirstResultOnly").
 * - A task runs its operations in the order CREATE_TEMPLATE, GET, UPDATE, IDENTIFY, VERIFY (with
 *   the task's other subject when it has one), ENROLL, ENROLL_WITH_DUPLICATE_CHECK, DELETE (the
 *   subject's id), CLEAR, and stops after the first that does not give OK; its status is the last
 *   one's, NONE when it ran none.
 * - Every ...Async function runs the blocking one on a thread of its own (nasync.h).
 */
#include "nbio.h"
#include "../nasync.h"

#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define NE "NBiometricEngine"

int NSubjectCreate(NObj **rhValue);
void nlattributes_details(NObj *attributes, NObj *image, int x, int y, int w, int h);
#define DIFFERS 24
#define CELLS 8
#define RECORD (1 + CELLS * CELLS)
#define VOICE_PARTS 32
#define BOUNDARY_POINTS 32

#define OP_CREATE_TEMPLATE 0x001
#define OP_ENROLL 0x002
#define OP_ENROLL_WITH_DUPLICATE_CHECK 0x004
#define OP_IDENTIFY 0x008
#define OP_VERIFY 0x010
#define OP_GET 0x020
#define OP_UPDATE 0x040
#define OP_DELETE 0x080
#define OP_CLEAR 0x100
#define OP_ALL 0x1ff

/* ---- types ---- */

int NBiometricEngineTypeOf(NObj **rhValue) { return ntype_out(NE, "NObject", rhValue); }
int NBiometricTaskTypeOf(NObj **rhValue) { return ntype_out("NBiometricTask", "NObject", rhValue); }
int NMatchingResultTypeOf(NObj **rhValue) { return ntype_out("NMatchingResult", "NObject", rhValue); }
int NLAttributesTypeOf(NObj **rhValue) { return ntype_out("NLAttributes", "NBiometricAttributes", rhValue); }
int NEAttributesTypeOf(NObj **rhValue) { return ntype_out("NEAttributes", "NBiometricAttributes", rhValue); }
int NBiometricOperationTypeOf(NObj **rhValue) { return ntype_out("NBiometricOperation", "NObject", rhValue); }
int NTemplateSizeTypeOf(NObj **rhValue) { return ntype_out("NTemplateSize", "NObject", rhValue); }
int NMatchingSpeedTypeOf(NObj **rhValue) { return ntype_out("NMatchingSpeed", "NObject", rhValue); }
int NExtractionScenarioTypeOf(NObj **rhValue) { return ntype_out("NExtractionScenario", "NObject", rhValue); }
int NLivenessModeTypeOf(NObj **rhValue) { return ntype_out("NLivenessMode", "NObject", rhValue); }
int NMatchingScenarioTypeOf(NObj **rhValue) { return ntype_out("NMatchingScenario", "NObject", rhValue); }
int BiometricTemplateFormatTypeOf(NObj **rhValue) { return ntype_out("BiometricTemplateFormat", "NObject", rhValue); }

/* ---- faces and irises: image and attributes ---- */

#define BIOMETRIC_OBJECTS(T) \
	int T##GetImage(NObj *h, NObj **rhValue) { return ngeto_out(h, #T, "Image", rhValue); } \
	int T##SetImage(NObj *h, NObj *hImage) { if (hImage) NCHECK(hImage, "NImage"); return nseto_in(h, #T, "Image", hImage); } \
	int T##GetObjectCount(NObj *h, int *rValue) { return ncoll_count_out(h, #T, "Objects", rValue); } \
	int T##GetObject(NObj *h, int index, NObj **rhValue) { return ncoll_get_out(h, #T, "Objects", index, rhValue); } \
	int T##GetObjects(NObj *h, NObj ***rarhValues, int *rCount) { return ncoll_all_out(h, #T, "Objects", rarhValues, rCount); } \
	int T##AddObjectsCollectionChanged(NObj *h, NCallback *callback) { return ncoll_add_cb(h, #T, "Objects", callback); } \
	int T##RemoveObjectsCollectionChanged(NObj *h, NCallback *callback) { return ncoll_remove_cb(h, #T, "Objects", callback); }

BIOMETRIC_OBJECTS(NFace)
BIOMETRIC_OBJECTS(NIris)

/* ---- subjects, matching results, tasks ---- */

#define NS "NSubject"

int NSubjectGetId(NObj *h, void **rhValue) { return ngets_out(h, NS, "Id", rhValue); }
int NSubjectSetIdN(NObj *h, void *hValue) { return nsets_in(h, NS, "Id", hValue); }
int NSubjectGetStatus(NObj *h, int *rValue) { return ngeti_out(h, NS, "Status", rValue); }
int NSubjectGetTemplateBuffer(NObj *h, NObj **rhValue) { return ngeto_out(h, NS, "Template", rhValue); }

#define SUBJECT_COLLECTION(N, P) \
	int NSubjectGet##N##Count(NObj *h, int *rValue) { return ncoll_count_out(h, NS, #P, rValue); } \
	int NSubjectGet##N(NObj *h, int index, NObj **rhValue) { return ncoll_get_out(h, NS, #P, index, rhValue); } \
	int NSubjectGet##P(NObj *h, NObj ***rarhValues, int *rCount) { return ncoll_all_out(h, NS, #P, rarhValues, rCount); }
#define SUBJECT_ADD(N, P) \
	int NSubjectAdd##N(NObj *h, NObj *hValue) { NCHECK(h, NS); NCHECK(hValue, "N" #N); return ncoll_add(h, #P, hValue); }

SUBJECT_COLLECTION(Face, Faces)
SUBJECT_COLLECTION(Iris, Irises)
SUBJECT_COLLECTION(Voice, Voices)
SUBJECT_COLLECTION(MatchingResult, MatchingResults)
SUBJECT_ADD(Face, Faces)
SUBJECT_ADD(Iris, Irises)
SUBJECT_ADD(Voice, Voices)

int NMatchingResultGetId(NObj *h, void **rhValue) { return ngets_out(h, "NMatchingResult", "Id", rhValue); }
int NMatchingResultGetScore(NObj *h, int *rValue) { return ngeti_out(h, "NMatchingResult", "Score", rValue); }
int NBiometricTaskGetStatus(NObj *h, int *rValue) { return ngeti_out(h, "NBiometricTask", "Status", rValue); }

/* ---- extraction ---- */

typedef struct Box { int x, y, w, h; } Box;

static int clampi(double v, int lo, int hi) { int i = (int)lround(v); return i < lo ? lo : i > hi ? hi : i; }

/* The bounding box of the pixels that differ from the top left one; 0 when none does. */
static int findBox(NObj *image, Box *box)
{
	int w = (int)ngeti(image, "Width"), h = (int)ngeti(image, "Height");
	int bg = nimage_gray(image, 0, 0), x0 = w, y0 = h, x1 = -1, y1 = -1;
	for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
		if (abs(nimage_gray(image, x, y) - bg) > DIFFERS) {
			if (x < x0) x0 = x;
			if (x > x1) x1 = x;
			if (y < y0) y0 = y;
			if (y > y1) y1 = y;
		}
	}
	if (x1 < 0) return 0;
	box->x = x0; box->y = y0; box->w = x1 - x0 + 1; box->h = y1 - y0 + 1;
	return 1;
}

/* The mean gray values of the box's 8 x 8 cells, after the biometric type byte. */
static void boxRecord(NObj *image, Box b, int biometricType, unsigned char *record)
{
	record[0] = (unsigned char)biometricType;
	for (int j = 0; j < CELLS; j++) for (int i = 0; i < CELLS; i++) {
		int xa = b.x + i * b.w / CELLS, xb = b.x + (i + 1) * b.w / CELLS;
		int ya = b.y + j * b.h / CELLS, yb = b.y + (j + 1) * b.h / CELLS;
		if (xb <= xa) xb = xa + 1;
		if (yb <= ya) yb = ya + 1;
		long sum = 0;
		for (int y = ya; y < yb; y++) for (int x = xa; x < xb; x++) sum += nimage_gray(image, x, y);
		record[1 + j * CELLS + i] = (unsigned char)(sum / ((long)(xb - xa) * (yb - ya)));
	}
}

static void boxStats(NObj *image, Box b, double *mean, double *deviation, int *min, int *max)
{
	double sum = 0, sum2 = 0;
	*min = 255; *max = 0;
	for (int y = b.y; y < b.y + b.h; y++) for (int x = b.x; x < b.x + b.w; x++) {
		int g = nimage_gray(image, x, y);
		sum += g; sum2 += (double)g * g;
		if (g < *min) *min = g;
		if (g > *max) *max = g;
	}
	double n = (double)b.w * b.h;
	*mean = sum / n;
	*deviation = sqrt(fmax(0, sum2 / n - *mean * *mean));
}

/* Sets name.X, name.Y and name.Confidence to the darkest pixel of the area. */
static void darkestPoint(NObj *attributes, const char *name, NObj *image, int x0, int y0, int x1, int y1, double mean)
{
	int bx = x0, by = y0, best = 256;
	for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) {
		int g = nimage_gray(image, x, y);
		if (g < best) { best = g; bx = x; by = y; }
	}
	char key[64];
	snprintf(key, sizeof(key), "%s.X", name); nseti(attributes, key, bx);
	snprintf(key, sizeof(key), "%s.Y", name); nseti(attributes, key, by);
	snprintf(key, sizeof(key), "%s.Confidence", name); nseti(attributes, key, best > 255 ? 0 : clampi((mean - best) * 100 / 64, 0, 100));
}

static void clearObjects(NObj *biometric)
{
	nlock();
	int count = ncoll(biometric, "Objects")->count;
	nunlock();
	if (count) ncoll_clear(biometric, "Objects");
}

static NObj *faceAttributes(NObj *image, Box b)
{
	NObj *a = nobj_new("NLAttributes");
	int bg = nimage_gray(image, 0, 0);
	long count = 0;
	double sx = 0, sy = 0, mean, deviation;
	int min, max;
	for (int y = b.y; y < b.y + b.h; y++) for (int x = b.x; x < b.x + b.w; x++) {
		if (abs(nimage_gray(image, x, y) - bg) > DIFFERS) { count++; sx += x; sy += y; }
	}
	boxStats(image, b, &mean, &deviation, &min, &max);
	int confidence = clampi(count * 100.0 / ((double)b.w * b.h), 1, 100);
	nseti(a, "Status", NBS_OK);
	nseti(a, "BoundingRect.X", b.x);
	nseti(a, "BoundingRect.Y", b.y);
	nseti(a, "BoundingRect.Width", b.w);
	nseti(a, "BoundingRect.Height", b.h);
	nseti(a, "DetectionConfidence", confidence);
	nseti(a, "Quality", clampi(deviation * 100 / 64, 0, 100));
	double nx = sx / count, ny = sy / count;
	nseti(a, "NoseTip.X", (int)lround(nx));
	nseti(a, "NoseTip.Y", (int)lround(ny));
	nseti(a, "NoseTip.Confidence", confidence);
	darkestPoint(a, "RightEyeCenter", image, b.x, b.y, b.x + (b.w + 1) / 2, b.y + (b.h + 1) / 2, mean);
	darkestPoint(a, "LeftEyeCenter", image, b.x + b.w / 2, b.y, b.x + b.w, b.y + (b.h + 1) / 2, mean);
	darkestPoint(a, "MouthCenter", image, b.x + b.w / 4, b.y + 2 * b.h / 3, b.x + (3 * b.w + 3) / 4, b.y + b.h, mean);
	double dx = ngeti(a, "LeftEyeCenter.X") - ngeti(a, "RightEyeCenter.X");
	double dy = ngeti(a, "LeftEyeCenter.Y") - ngeti(a, "RightEyeCenter.Y");
	nsetd(a, "Roll", dx == 0 && dy == 0 ? 0 : atan2(dy, dx) * 180 / M_PI);
	nsetd(a, "Yaw", (nx - (b.x + (b.w - 1) / 2.0)) / (b.w / 2.0) * 45);
	nsetd(a, "Pitch", (ny - (b.y + (b.h - 1) / 2.0)) / (b.h / 2.0) * 45);
	nlattributes_details(a, image, b.x, b.y, b.w, b.h);
	return a;
}

/* Sets the attributes' boundary of that name to 32 points on the ellipse inscribed in the box. */
static void boundary(NObj *attributes, const char *name, Box b)
{
	char key[64];
	snprintf(key, sizeof(key), "%sBoundaryAvailable", name);
	nseti(attributes, key, 1);
	snprintf(key, sizeof(key), "%sBoundaryPoints", name);
	double cx = b.x + (b.w - 1) / 2.0, cy = b.y + (b.h - 1) / 2.0;
	for (int i = 0; i < BOUNDARY_POINTS; i++) {
		double t = 2 * M_PI * i / BOUNDARY_POINTS;
		NObj *p = nobj_new("NPoint");
		nseti(p, "X", lround(cx + (b.w - 1) / 2.0 * cos(t)));
		nseti(p, "Y", lround(cy + (b.h - 1) / 2.0 * sin(t)));
		ncoll_add(attributes, key, p);
		nunref(p);
	}
}

static NObj *irisAttributes(NObj *image, Box b)
{
	NObj *a = nobj_new("NEAttributes");
	double mean, deviation;
	int min, max;
	boxStats(image, b, &mean, &deviation, &min, &max);
	int dark = min + (max - min) / 4;
	Box inner = { b.x + b.w, b.y + b.h, -1, -1 };
	int x1 = -1, y1 = -1;
	for (int y = b.y; y < b.y + b.h; y++) for (int x = b.x; x < b.x + b.w; x++) {
		if (nimage_gray(image, x, y) <= dark) {
			if (x < inner.x) inner.x = x;
			if (y < inner.y) inner.y = y;
			if (x > x1) x1 = x;
			if (y > y1) y1 = y;
		}
	}
	inner.w = x1 - inner.x + 1;
	inner.h = y1 - inner.y + 1;
	nseti(a, "Status", NBS_OK);
	boundary(a, "Outer", b);
	boundary(a, "Inner", inner);
	return a;
}

/* Finds the face or iris in the biometric's image, sets its attributes and writes its record. */
static int extractImage(NObj *biometric, int biometricType, unsigned char *record)
{
	NObj *image = ngeto(biometric, "Image");
	if (!image) return NBS_BAD_OBJECT;
	Box b;
	clearObjects(biometric);
	if (!findBox(image, &b)) return NBS_OBJECT_NOT_FOUND;
	NObj *a = biometricType == NBT_FACE ? faceAttributes(image, b) : irisAttributes(image, b);
	ncoll_add(biometric, "Objects", a);
	nunref(a);
	boxRecord(image, b, biometricType, record);
	return NBS_OK;
}

static int extractVoice(NObj *voice, unsigned char *record)
{
	NObj *sound = ngeto(voice, "SoundBuffer");
	if (!sound) return NBS_BAD_OBJECT;
	const short *s = (const short *)sound->data;
	int n = (int)(sound->dataSize / sizeof(short));
	double sum2 = 0;
	for (int i = 0; i < n; i++) sum2 += (double)s[i] * s[i];
	double level = n ? fmin(1, sqrt(sum2 / n) / 32768) : 0;
	int detected = level >= 0.01;
	nlock();
	NColl *objects = ncoll(voice, "Objects");
	NObj *a = objects->count == 1 ? nref(objects->items[0]) : NULL;
	nunlock();
	int added = !a;
	if (added) {
		clearObjects(voice);
		a = nobj_new("NSAttributes");
	}
	nseti(a, "Status", detected ? NBS_OK : NBS_OBJECT_NOT_FOUND);
	nsetd(a, "SoundLevel", level);
	nseti(a, "IsVoiceDetected", detected);
	if (added) ncoll_add(voice, "Objects", a);
	nunref(a);
	if (!detected) return NBS_OBJECT_NOT_FOUND;
	record[0] = NBT_VOICE;
	for (int p = 0; p < VOICE_PARTS; p++) {
		int a0 = (int)((long)n * p / VOICE_PARTS), a1 = (int)((long)n * (p + 1) / VOICE_PARTS);
		if (a1 <= a0) a1 = a0 + 1 <= n ? a0 + 1 : a0;
		long abssum = 0, crossings = 0;
		for (int i = a0; i < a1; i++) {
			abssum += abs(s[i]);
			if (i > a0 && ((s[i] < 0) != (s[i - 1] < 0))) crossings++;
		}
		int len = a1 - a0 ? a1 - a0 : 1;
		record[1 + p] = (unsigned char)clampi(abssum / (double)len / 128, 0, 255);
		record[1 + VOICE_PARTS + p] = (unsigned char)clampi(crossings * 510.0 / len, 0, 255);
	}
	return NBS_OK;
}

static NObj *newBuffer(const void *data, size_t size)
{
	NObj *b = nobj_new("NBuffer");
	nset_data(b, data, size);
	return b;
}

static int setStatus(NObj *subject, int status)
{
	nseti(subject, "Status", status);
	return status;
}

static int createTemplate(NObj *subject)
{
	static const char *const colls[] = { "Faces", "Irises", "Voices" };
	nlock();
	int total = 0;
	for (int c = 0; c < 3; c++) total += ncoll(subject, colls[c])->count;
	nunlock();
	if (!total) return setStatus(subject, NBS_BAD_OBJECT);
	unsigned char *records = nalloc((size_t)total * RECORD);
	int count = 0, status = NBS_OK;
	for (int c = 0; c < 3; c++) {
		NObj *b;
		for (int i = 0; ncoll_get_out(subject, NS, colls[c], i, &b) == N_OK; i++) {
			int s = c == 2 ? extractVoice(b, records + count * RECORD)
				: extractImage(b, c == 0 ? NBT_FACE : NBT_IRIS, records + count * RECORD);
			nseti(b, "Status", s);
			nunref(b);
			if (s == NBS_OK) count++;
			else if (status == NBS_OK) status = s;
		}
	}
	NObj *template = status == NBS_OK ? newBuffer(records, (size_t)count * RECORD) : NULL;
	free(records);
	nseto(subject, "Template", template);
	nunref(template);
	return setStatus(subject, status);
}

static int ensureTemplate(NObj *subject)
{
	return ngeto(subject, "Template") ? NBS_OK : createTemplate(subject);
}

/* ---- matching ---- */

static int recordScore(const unsigned char *a, const unsigned char *b)
{
	long diff = 0;
	for (int i = 1; i < RECORD; i++) diff += abs(a[i] - b[i]);
	return clampi(100 - diff * 100.0 / (RECORD - 1) / 32, 0, 100);
}

static int score(const unsigned char *a, size_t aSize, const unsigned char *b, size_t bSize)
{
	int sum = 0, n = 0;
	for (size_t i = 0; i + RECORD <= aSize; i += RECORD) {
		int best = -1;
		for (size_t j = 0; j + RECORD <= bSize; j += RECORD) {
			if (a[i] != b[j]) continue;
			int s = recordScore(a + i, b + j);
			if (s > best) best = s;
		}
		if (best >= 0) { sum += best; n++; }
	}
	return n ? sum / n : 0;
}

static int subjectScore(NObj *subject, const unsigned char *t, size_t size)
{
	NObj *template = ngeto(subject, "Template");
	return score(template->data, template->dataSize, t, size);
}

typedef struct Match { char *id; int score; } Match;

static int byScore(const void *a, const void *b) { return ((const Match *)b)->score - ((const Match *)a)->score; }

/* Sets the subject's matching results to the matches, which it frees; the change callbacks run
 * outside the engine's lock. */
static void setMatchingResults(NObj *subject, Match *matches, int count)
{
	nlock();
	int old = ncoll(subject, "MatchingResults")->count;
	nunlock();
	if (old) ncoll_clear(subject, "MatchingResults");
	for (int i = 0; i < count; i++) {
		NObj *r = nobj_new("NMatchingResult");
		nsets(r, "Id", matches[i].id);
		nseti(r, "Score", matches[i].score);
		ncoll_add(subject, "MatchingResults", r);
		nunref(r);
		free(matches[i].id);
	}
	free(matches);
}

/* ---- the engine and its galleries ---- */

typedef struct Entry { char *id; unsigned char *template; size_t size; } Entry;
typedef struct Gallery { char *id; Entry *entries; int count; } Gallery;
typedef struct Engine { pthread_mutex_t mutex; Gallery *galleries; int count; } Engine;

static void destroyEngine(NObj *engine)
{
	Engine *e = engine->ext;
	for (int g = 0; g < e->count; g++) {
		for (int i = 0; i < e->galleries[g].count; i++) {
			free(e->galleries[g].entries[i].id);
			free(e->galleries[g].entries[i].template);
		}
		free(e->galleries[g].entries);
		free(e->galleries[g].id);
	}
	free(e->galleries);
	pthread_mutex_destroy(&e->mutex);
	free(e);
}

/* The selected gallery; call with the engine's mutex held. */
static Gallery *gallery(NObj *engine)
{
	Engine *e = engine->ext;
	const char *id = ngets(engine, "SelectedGalleryId");
	if (!id) id = "";
	for (int g = 0; g < e->count; g++) if (!strcmp(e->galleries[g].id, id)) return &e->galleries[g];
	e->galleries = realloc(e->galleries, sizeof(Gallery) * (e->count + 1));
	Gallery *g = &e->galleries[e->count++];
	memset(g, 0, sizeof(*g));
	g->id = strdup(id);
	return g;
}

static int findEntry(Gallery *g, const char *id)
{
	for (int i = 0; id && i < g->count; i++) if (!strcmp(g->entries[i].id, id)) return i;
	return -1;
}

static void lockEngine(NObj *engine) { pthread_mutex_lock(&((Engine *)engine->ext)->mutex); }
static void unlockEngine(NObj *engine) { pthread_mutex_unlock(&((Engine *)engine->ext)->mutex); }

static void defaults(NObj *e)
{
	static const char *const flags[] = { "Fingers.DeterminePatternClass", "Fingers.CalculateNfiq", "Fingers.CalculateNfiq2",
		"Fingers.DetectLiveness", "Fingers.FastExtraction", "Fingers.ReturnBinarizedImage", "Faces.CreateThumbnailImage",
		"Faces.DetectAllFeaturePoints", "Faces.DetermineGender", "Faces.DetectProperties", "Faces.RecognizeEmotion",
		"Faces.DetermineEthnicity", "Faces.DetectLiveness", "Faces.DetermineAge", "Faces.CheckIcaoCompliance",
		"Faces.IcaoRemoveRedEye", "Faces.IcaoRemoveBackground", "Irises.FastExtraction", "Irises.DetectCosmeticLenses",
		"Irises.DetectLiveness", "Irises.DetectPosition", "Palms.ReturnBinarizedImage", "Voices.ExtractTextDependentFeatures",
		"Voices.MatchTextDependentFeatures", "Matching.WithDetails", "Matching.FirstResultOnly" };
	static const char *const enums[] = { "BiometricTemplateFormat", "Fingers.TemplateSize", "Fingers.MatchingSpeed",
		"Fingers.ExtractionScenario", "Faces.TemplateSize", "Faces.LivenessMode", "Faces.MatchingSpeed",
		"Faces.ExtractionScenario", "Irises.TemplateSize", "Irises.MatchingSpeed", "Irises.ExtractionScenario",
		"Palms.TemplateSize", "Palms.MatchingSpeed", "Palms.ExtractionScenario", "Voices.TemplateSize", "Matching.Scenario" };
	static const char *const thresholds[] = { "Fingers.LivenessConfidenceThreshold", "Fingers.QualityThreshold",
		"Faces.ConfidenceThreshold", "Faces.LivenessConfidenceThreshold", "Faces.PassiveLivenessSensitivityThreshold",
		"Faces.QualityThreshold", "Faces.LivenessThreshold", "Faces.TokenQualityThreshold",
		"Faces.AdditionalFacesConfidenceThreshold", "Irises.QualityThreshold", "Irises.LivenessConfidenceThreshold",
		"Palms.QualityThreshold" };
	static const char *const rotations[] = { "Fingers.MaximalRotation", "Faces.MaximalRoll", "Faces.MaximalYaw",
		"Irises.MaximalRotation", "Palms.MaximalRotation" };
	for (size_t i = 0; i < sizeof(flags) / sizeof(*flags); i++) nseti(e, flags[i], 0);
	nseti(e, "Voices.MatchTextIndependentFeatures", 1);
	for (size_t i = 0; i < sizeof(enums) / sizeof(*enums); i++) nseti(e, enums[i], 0);
	for (size_t i = 0; i < sizeof(thresholds) / sizeof(*thresholds); i++) nseti(e, thresholds[i], 50);
	for (size_t i = 0; i < sizeof(rotations) / sizeof(*rotations); i++) nsetd(e, rotations[i], 180);
	nseti(e, "Timeout", -1);
	nseti(e, "MaximalThreadCount", sysconf(_SC_NPROCESSORS_ONLN));
	nseto(e, "BiographicDataSchema", NULL);
	nsets(e, "SelectedGalleryId", NULL);
	nseti(e, "Fingers.MinimalMinutiaCount", 1);
	nseti(e, "Faces.ThumbnailImageWidth", 90);
	nseti(e, "Faces.MinimalInterOcularDistance", 8);
	nseti(e, "Faces.LivenessBlinkTimeout", 5000);
	nseti(e, "Faces.TokenImageWidth", 240);
	nseti(e, "Voices.MaximalLoadedFileSize", 1 << 24);
	nseti(e, "Voices.MaximalPauseDuration", 2000);
	nseti(e, "Matching.MaximalResultCount", 100);
	nseti(e, "Matching.Threshold", 50);
	nseti(e, "MaximalListResults", 1000);
}

int NBiometricEngineCreate(NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	NObj *e = nobj_new(NE);
	Engine *x = nalloc(sizeof(Engine));
	pthread_mutex_init(&x->mutex, NULL);
	e->ext = x;
	e->destroy = destroyEngine;
	defaults(e);
	*rhValue = e;
	return N_OK;
}

int NBiometricEngineInitialize(NObj *engine)
{
	NCHECK(engine, NE);
	nseti(engine, "Initialized", 1);
	return N_OK;
}

int NBiometricEngineCreateTemplate(NObj *engine, NObj *subject, int *rResult)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NNOTNULL(rResult, "rResult");
	*rResult = createTemplate(subject);
	return N_OK;
}

static int threshold(NObj *engine) { return (int)ngeti(engine, "Matching.Threshold"); }

static int enroll(NObj *engine, NObj *subject, int checkForDuplicates)
{
	const char *id = ngets(subject, "Id");
	if (!id || !*id) return setStatus(subject, NBS_INVALID_ID);
	int status = ensureTemplate(subject);
	if (status != NBS_OK) return status;
	NObj *template = ngeto(subject, "Template");
	lockEngine(engine);
	Gallery *g = gallery(engine);
	Match *matches = nalloc(sizeof(Match) * (g->count + 1));
	int count = 0;
	if (findEntry(g, id) >= 0) status = NBS_DUPLICATE_ID;
	for (int i = 0; status == NBS_OK && checkForDuplicates && i < g->count; i++) {
		int s = subjectScore(subject, g->entries[i].template, g->entries[i].size);
		if (s >= threshold(engine)) { matches[count].id = strdup(g->entries[i].id); matches[count++].score = s; }
	}
	if (count) status = NBS_DUPLICATE_FOUND;
	if (status == NBS_OK) {
		g->entries = realloc(g->entries, sizeof(Entry) * (g->count + 1));
		Entry *entry = &g->entries[g->count++];
		entry->id = strdup(id);
		entry->size = template->dataSize;
		entry->template = nalloc(entry->size);
		memcpy(entry->template, template->data, entry->size);
	}
	unlockEngine(engine);
	qsort(matches, count, sizeof(Match), byScore);
	setMatchingResults(subject, matches, count);
	return setStatus(subject, status);
}

int NBiometricEngineEnroll(NObj *engine, NObj *subject, int checkForDuplicates, int *rResult)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NNOTNULL(rResult, "rResult");
	*rResult = enroll(engine, subject, checkForDuplicates);
	return N_OK;
}

static int identify(NObj *engine, NObj *subject)
{
	int status = ensureTemplate(subject);
	if (status != NBS_OK) return status;
	lockEngine(engine);
	Gallery *g = gallery(engine);
	Match *matches = nalloc(sizeof(Match) * (g->count + 1));
	int count = 0;
	for (int i = 0; i < g->count; i++) {
		int s = subjectScore(subject, g->entries[i].template, g->entries[i].size);
		if (s >= threshold(engine)) { matches[count].id = strdup(g->entries[i].id); matches[count++].score = s; }
	}
	unlockEngine(engine);
	qsort(matches, count, sizeof(Match), byScore);
	int max = ngeti(engine, "Matching.FirstResultOnly") ? 1 : (int)ngeti(engine, "Matching.MaximalResultCount");
	for (int i = max < 0 ? 0 : max; i < count; i++) free(matches[i].id);
	status = count ? NBS_OK : NBS_MATCH_NOT_FOUND;
	setMatchingResults(subject, matches, count < max ? count : max < 0 ? 0 : max);
	return setStatus(subject, status);
}

int NBiometricEngineIdentify(NObj *engine, NObj *subject, int *rResult)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NNOTNULL(rResult, "rResult");
	*rResult = identify(engine, subject);
	return N_OK;
}

static int verify(NObj *engine, NObj *subject)
{
	int status = ensureTemplate(subject);
	if (status != NBS_OK) return status;
	lockEngine(engine);
	Gallery *g = gallery(engine);
	int i = findEntry(g, ngets(subject, "Id"));
	Match *matches = nalloc(sizeof(Match));
	int count = 0;
	if (i < 0) {
		status = NBS_ID_NOT_FOUND;
	} else {
		int s = subjectScore(subject, g->entries[i].template, g->entries[i].size);
		status = s >= threshold(engine) ? NBS_OK : NBS_MATCH_NOT_FOUND;
		if (status == NBS_OK) { matches[0].id = strdup(g->entries[i].id); matches[count++].score = s; }
	}
	unlockEngine(engine);
	setMatchingResults(subject, matches, count);
	return setStatus(subject, status);
}

int NBiometricEngineVerify(NObj *engine, NObj *subject, int *rResult)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NNOTNULL(rResult, "rResult");
	*rResult = verify(engine, subject);
	return N_OK;
}

static int verifyOffline(NObj *engine, NObj *subject, NObj *other)
{
	int status = ensureTemplate(subject);
	if (status != NBS_OK) return status;
	status = ensureTemplate(other);
	if (status != NBS_OK) return setStatus(subject, status);
	NObj *template = ngeto(other, "Template");
	int s = subjectScore(subject, template->data, template->dataSize);
	Match *matches = nalloc(sizeof(Match));
	int count = 0;
	if (s >= threshold(engine)) { matches[0].id = nstr_new(ngets(other, "Id")); matches[count++].score = s; }
	setMatchingResults(subject, matches, count);
	return setStatus(subject, count ? NBS_OK : NBS_MATCH_NOT_FOUND);
}

int NBiometricEngineVerifyOffline(NObj *engine, NObj *subject, NObj *other, int *rResult)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NCHECK(other, NS);
	NNOTNULL(rResult, "rResult");
	*rResult = verifyOffline(engine, subject, other);
	return N_OK;
}

static int deleteId(NObj *engine, const char *id)
{
	lockEngine(engine);
	Gallery *g = gallery(engine);
	int i = findEntry(g, id);
	if (i >= 0) {
		free(g->entries[i].id);
		free(g->entries[i].template);
		memmove(g->entries + i, g->entries + i + 1, sizeof(Entry) * (g->count - i - 1));
		g->count--;
	}
	unlockEngine(engine);
	return i >= 0 ? NBS_OK : NBS_ID_NOT_FOUND;
}

int NBiometricEngineDelete(NObj *engine, void *hSubjectId, int *rResult)
{
	NCHECK(engine, NE);
	NNOTNULL(hSubjectId, "subjectId");
	NNOTNULL(rResult, "rResult");
	*rResult = deleteId(engine, nstr(hSubjectId));
	return N_OK;
}

static int clear(NObj *engine)
{
	lockEngine(engine);
	Gallery *g = gallery(engine);
	for (int i = 0; i < g->count; i++) {
		free(g->entries[i].id);
		free(g->entries[i].template);
	}
	g->count = 0;
	unlockEngine(engine);
	return NBS_OK;
}

int NBiometricEngineClear(NObj *engine, int *rResult)
{
	NCHECK(engine, NE);
	NNOTNULL(rResult, "rResult");
	*rResult = clear(engine);
	return N_OK;
}

static int get(NObj *engine, NObj *subject)
{
	lockEngine(engine);
	Gallery *g = gallery(engine);
	int i = findEntry(g, ngets(subject, "Id"));
	NObj *template = i >= 0 ? newBuffer(g->entries[i].template, g->entries[i].size) : NULL;
	unlockEngine(engine);
	if (!template) return setStatus(subject, NBS_ID_NOT_FOUND);
	nseto(subject, "Template", template);
	nunref(template);
	return setStatus(subject, NBS_OK);
}

int NBiometricEngineGet(NObj *engine, NObj *subject, int *rResult)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NNOTNULL(rResult, "rResult");
	*rResult = get(engine, subject);
	return N_OK;
}

static int update(NObj *engine, NObj *subject)
{
	int status = ensureTemplate(subject);
	if (status != NBS_OK) return status;
	NObj *template = ngeto(subject, "Template");
	lockEngine(engine);
	Gallery *g = gallery(engine);
	int i = findEntry(g, ngets(subject, "Id"));
	if (i >= 0) {
		free(g->entries[i].template);
		g->entries[i].size = template->dataSize;
		g->entries[i].template = nalloc(template->dataSize);
		memcpy(g->entries[i].template, template->data, template->dataSize);
	}
	unlockEngine(engine);
	return setStatus(subject, i >= 0 ? NBS_OK : NBS_ID_NOT_FOUND);
}

int NBiometricEngineUpdate(NObj *engine, NObj *subject, int *rStatus)
{
	NCHECK(engine, NE);
	NCHECK(subject, NS);
	NNOTNULL(rStatus, "rStatus");
	*rStatus = update(engine, subject);
	return N_OK;
}

int NBiometricEngineGetCount(NObj *engine, int *rCount)
{
	NCHECK(engine, NE);
	NNOTNULL(rCount, "rCount");
	lockEngine(engine);
	*rCount = gallery(engine)->count;
	unlockEngine(engine);
	return N_OK;
}

static int listIds(NObj *engine, char ***rarIds, int *rCount)
{
	lockEngine(engine);
	Gallery *g = gallery(engine);
	char **ids = nalloc(sizeof(char *) * g->count);
	for (int i = 0; i < g->count; i++) ids[i] = nstr_new(g->entries[i].id);
	*rarIds = ids;
	*rCount = g->count;
	unlockEngine(engine);
	return N_OK;
}

int NBiometricEngineListIds(NObj *engine, char ***rarIds, int *rCount)
{
	NCHECK(engine, NE);
	NNOTNULL(rarIds, "rarIds");
	NNOTNULL(rCount, "rCount");
	return listIds(engine, rarIds, rCount);
}

/* New subjects with the ids and template copies of the selected gallery. */
static int list(NObj *engine, NObj ***rarSubjects, int *rCount)
{
	lockEngine(engine);
	Gallery *g = gallery(engine);
	NObj **subjects = nalloc(sizeof(NObj *) * g->count);
	for (int i = 0; i < g->count; i++) {
		NObj *s;
		NSubjectCreate(&s);
		nsets(s, "Id", g->entries[i].id);
		NObj *template = newBuffer(g->entries[i].template, g->entries[i].size);
		nseto(s, "Template", template);
		nunref(template);
		nseti(s, "Status", NBS_OK);
		subjects[i] = s;
	}
	*rarSubjects = subjects;
	*rCount = g->count;
	unlockEngine(engine);
	return N_OK;
}

int NBiometricEngineList(NObj *engine, NObj ***rarSubjects, int *rCount)
{
	NCHECK(engine, NE);
	NNOTNULL(rarSubjects, "rarSubjects");
	NNOTNULL(rCount, "rCount");
	return list(engine, rarSubjects, rCount);
}

static int listGalleries(NObj *engine, char ***rarIds, int *rCount)
{
	lockEngine(engine);
	Engine *e = engine->ext;
	char **ids = nalloc(sizeof(char *) * e->count);
	int count = 0;
	for (int g = 0; g < e->count; g++) if (e->galleries[g].count) ids[count++] = nstr_new(e->galleries[g].id);
	*rarIds = ids;
	*rCount = count;
	unlockEngine(engine);
	return N_OK;
}

int NBiometricEngineListGalleries(NObj *engine, char ***rarIds, int *rCount)
{
	NCHECK(engine, NE);
	NNOTNULL(rarIds, "rarIds");
	NNOTNULL(rCount, "rCount");
	return listGalleries(engine, rarIds, rCount);
}

static int detectFaces(NObj *image, NObj **rhFace)
{
	NObj *face = nbiometric_new("NFace", NBT_FACE);
	nseto(face, "Image", image);
	unsigned char record[RECORD];
	nseti(face, "Status", extractImage(face, NBT_FACE, record));
	*rhFace = face;
	return N_OK;
}

int NBiometricEngineDetectFaces(NObj *engine, NObj *image, NObj **rhFaces)
{
	NCHECK(engine, NE);
	NCHECK(image, "NImage");
	NNOTNULL(rhFaces, "rhFaces");
	return detectFaces(image, rhFaces);
}

/* ---- tasks ---- */

int NBiometricEngineCreateTask(NObj *engine, int operations, NObj *subject, NObj *other, NObj **rTask)
{
	NCHECK(engine, NE);
	NNOTNULL(rTask, "rTask");
	if (operations & ~OP_ALL) return nerr(N_E_ARGUMENT, "operations 0x%x are not known", operations & ~OP_ALL);
	if (operations & ~OP_CLEAR) NCHECK(subject, NS);
	if (other) NCHECK(other, NS);
	NObj *task = nobj_new("NBiometricTask");
	nseti(task, "Operations", operations);
	nseto(task, "Subject", subject);
	nseto(task, "OtherSubject", other);
	nseti(task, "Status", NBS_NONE);
	*rTask = task;
	return N_OK;
}

static int performTask(NObj *engine, NObj *task)
{
	int operations = (int)ngeti(task, "Operations");
	NObj *subject = ngeto(task, "Subject"), *other = ngeto(task, "OtherSubject");
	static const int order[] = { OP_CREATE_TEMPLATE, OP_GET, OP_UPDATE, OP_IDENTIFY, OP_VERIFY, OP_ENROLL,
		OP_ENROLL_WITH_DUPLICATE_CHECK, OP_DELETE, OP_CLEAR };
	int status = NBS_NONE;
	for (size_t i = 0; i < sizeof(order) / sizeof(*order); i++) {
		if (!(operations & order[i])) continue;
		switch (order[i]) {
		case OP_CREATE_TEMPLATE: status = createTemplate(subject); break;
		case OP_GET: status = get(engine, subject); break;
		case OP_UPDATE: status = update(engine, subject); break;
		case OP_IDENTIFY: status = identify(engine, subject); break;
		case OP_VERIFY: status = other ? verifyOffline(engine, subject, other) : verify(engine, subject); break;
		case OP_ENROLL: status = enroll(engine, subject, 0); break;
		case OP_ENROLL_WITH_DUPLICATE_CHECK: status = enroll(engine, subject, 1); break;
		case OP_DELETE: status = setStatus(subject, ngets(subject, "Id") ? deleteId(engine, ngets(subject, "Id")) : NBS_INVALID_ID); break;
		default: status = clear(engine); break;
		}
		if (status != NBS_OK) break;
	}
	nseti(task, "Status", status);
	return N_OK;
}

int NBiometricEnginePerformTask(NObj *engine, NObj *task)
{
	NCHECK(engine, NE);
	NCHECK(task, "NBiometricTask");
	return performTask(engine, task);
}

/* ---- asynchronous forms: the blocking ones on a thread of their own ---- */

enum { A_INITIALIZE, A_TASK, A_ENROLL, A_CREATE_TEMPLATE, A_IDENTIFY, A_VERIFY, A_VERIFY_OFFLINE, A_DELETE, A_CLEAR,
	A_GET, A_UPDATE, A_COUNT, A_LIST_IDS, A_LIST, A_DETECT_FACES, A_LIST_GALLERIES };

typedef struct Job { int kind; NObj *engine, *a, *b; char *id; int flag; } Job;

static void freeJob(void *arg)
{
	Job *j = arg;
	nunref(j->engine);
	nunref(j->a);
	nunref(j->b);
	free(j->id);
	free(j);
}

static int runJob(NObj *op, void *arg)
{
	Job *j = arg;
	int r = 0, n = 0, result;
	void *p = NULL;
	switch (j->kind) {
	case A_INITIALIZE: return NBiometricEngineInitialize(j->engine);
	case A_TASK:
		result = NBiometricEnginePerformTask(j->engine, j->a);
		if (result == N_OK) nasync_result_object(op, nref(j->a));
		return result;
	case A_ENROLL: result = NBiometricEngineEnroll(j->engine, j->a, j->flag, &r); break;
	case A_CREATE_TEMPLATE: result = NBiometricEngineCreateTemplate(j->engine, j->a, &r); break;
	case A_IDENTIFY: result = NBiometricEngineIdentify(j->engine, j->a, &r); break;
	case A_VERIFY: result = NBiometricEngineVerify(j->engine, j->a, &r); break;
	case A_VERIFY_OFFLINE: result = NBiometricEngineVerifyOffline(j->engine, j->a, j->b, &r); break;
	case A_DELETE: result = NBiometricEngineDelete(j->engine, j->id, &r); break;
	case A_CLEAR: result = NBiometricEngineClear(j->engine, &r); break;
	case A_GET: result = NBiometricEngineGet(j->engine, j->a, &r); break;
	case A_UPDATE: result = NBiometricEngineUpdate(j->engine, j->a, &r); break;
	case A_COUNT:
		result = NBiometricEngineGetCount(j->engine, &n);
		if (result == N_OK) nasync_result_int(op, n);
		return result;
	case A_LIST_IDS:
	case A_LIST_GALLERIES:
		result = (j->kind == A_LIST_IDS ? NBiometricEngineListIds : NBiometricEngineListGalleries)(j->engine, (char ***)&p, &n);
		if (result == N_OK) nasync_result_strings(op, p, n);
		return result;
	case A_LIST:
		result = NBiometricEngineList(j->engine, (NObj ***)&p, &n);
		if (result == N_OK) nasync_result_objects(op, NS, p, n);
		return result;
	default:
		result = NBiometricEngineDetectFaces(j->engine, j->a, (NObj **)&p);
		if (result == N_OK) nasync_result_object(op, p);
		return result;
	}
	if (result == N_OK) nasync_result_enum(op, "NBiometricStatus", r);
	return result;
}

static int start(int kind, NObj *engine, NObj *a, NObj *b, const char *id, int flag, NObj **rhAsyncResult)
{
	Job *j = nalloc(sizeof(Job));
	j->kind = kind;
	j->engine = nref(engine);
	j->a = nref(a);
	j->b = nref(b);
	j->id = id ? strdup(id) : NULL;
	j->flag = flag;
	return nasync_start(runJob, j, freeJob, rhAsyncResult);
}

int NBiometricEngineInitializeAsync(NObj *h, NObj **r) { return start(A_INITIALIZE, h, NULL, NULL, NULL, 0, r); }
int NBiometricEnginePerformTaskAsync(NObj *h, NObj *task, NObj **r) { return start(A_TASK, h, task, NULL, NULL, 0, r); }
int NBiometricEngineEnrollAsync(NObj *h, NObj *s, int check, NObj **r) { return start(A_ENROLL, h, s, NULL, NULL, check, r); }
int NBiometricEngineCreateTemplateAsync(NObj *h, NObj *s, NObj **r) { return start(A_CREATE_TEMPLATE, h, s, NULL, NULL, 0, r); }
int NBiometricEngineIdentifyAsync(NObj *h, NObj *s, NObj **r) { return start(A_IDENTIFY, h, s, NULL, NULL, 0, r); }
int NBiometricEngineVerifyAsync(NObj *h, NObj *s, NObj **r) { return start(A_VERIFY, h, s, NULL, NULL, 0, r); }
int NBiometricEngineVerifyOfflineAsync(NObj *h, NObj *s, NObj *o, NObj **r) { return start(A_VERIFY_OFFLINE, h, s, o, NULL, 0, r); }
int NBiometricEngineDeleteAsync(NObj *h, void *id, NObj **r) { NNOTNULL(id, "subjectId"); return start(A_DELETE, h, NULL, NULL, nstr(id), 0, r); }
int NBiometricEngineClearAsync(NObj *h, NObj **r) { return start(A_CLEAR, h, NULL, NULL, NULL, 0, r); }
int NBiometricEngineGetAsync(NObj *h, NObj *s, NObj **r) { return start(A_GET, h, s, NULL, NULL, 0, r); }
int NBiometricEngineUpdateAsync(NObj *h, NObj *s, NObj **r) { return start(A_UPDATE, h, s, NULL, NULL, 0, r); }
int NBiometricEngineGetCountAsync(NObj *h, NObj **r) { return start(A_COUNT, h, NULL, NULL, NULL, 0, r); }
int NBiometricEngineListIdsAsync(NObj *h, NObj **r) { return start(A_LIST_IDS, h, NULL, NULL, NULL, 0, r); }
int NBiometricEngineListAsync(NObj *h, NObj **r) { return start(A_LIST, h, NULL, NULL, NULL, 0, r); }
int NBiometricEngineDetectFacesAsync(NObj *h, NObj *image, NObj **r) { return start(A_DETECT_FACES, h, image, NULL, NULL, 0, r); }
int NBiometricEngineListGalleriesAsync(NObj *h, NObj **r) { return start(A_LIST_GALLERIES, h, NULL, NULL, NULL, 0, r); }
