/*
 * Stand-in for the native engine's biometrics library (libNBiometrics); not the real engine. The
 * biometric model: NBiometric's properties, NVoice with its sound buffer, phrase id and attributes,
 * and the types of the model's classes.
 */
#include "nbio.h"

#include <stddef.h>

#define NB "NBiometric"

NObj *nbiometric_new(const char *typeName, int biometricType)
{
	NObj *b = nobj_new(typeName);
	nseti(b, "BiometricType", biometricType);
	nseti(b, "Status", NBS_NONE);
	nseti(b, "CaptureOptions", 0);
	nseti(b, "HasMoreSamples", 0);
	nseti(b, "SessionId", 0);
	nsets(b, "FileName", NULL);
	nseto(b, "SampleBuffer", NULL);
	nseto(b, "Error", NULL);
	nseto(b, "ParentObject", NULL);
	return b;
}

int NBiometricTypeOf(NObj **rhValue) { return ntype_out("NBiometric", "NObject", rhValue); }
int NFaceTypeOf(NObj **rhValue) { return ntype_out("NFace", NB, rhValue); }
int NIrisTypeOf(NObj **rhValue) { return ntype_out("NIris", NB, rhValue); }
int NVoiceTypeOf(NObj **rhValue) { return ntype_out("NVoice", NB, rhValue); }
int NFrictionRidgeTypeOf(NObj **rhValue) { return ntype_out("NFrictionRidge", NB, rhValue); }
int NSubjectTypeOf(NObj **rhValue) { return ntype_out("NSubject", "NObject", rhValue); }
int NBiometricAttributesTypeOf(NObj **rhValue) { return ntype_out("NBiometricAttributes", "NObject", rhValue); }
int NSAttributesTypeOf(NObj **rhValue) { return ntype_out("NSAttributes", "NBiometricAttributes", rhValue); }
int NSRecordTypeOf(NObj **rhValue) { return ntype_out("NSRecord", "NObject", rhValue); }
int NBiometricAttributeIdTypeOf(NObj **rhValue) { return ntype_out("NBiometricAttributeId", "NObject", rhValue); }
int NBiometricStatusTypeOf(NObj **rhValue) { return ntype_out("NBiometricStatus", "NObject", rhValue); }
int NBiometricTypeTypeOf(NObj **rhValue) { return ntype_out("NBiometricType", "NObject", rhValue); }
int NBiometricCaptureOptionTypeOf(NObj **rhValue) { return ntype_out("NBiometricCaptureOption", "NObject", rhValue); }

int NBiometricGetBiometricType(NObj *h, int *rValue) { return ngeti_out(h, NB, "BiometricType", rValue); }
int NBiometricGetCaptureOptions(NObj *h, int *rValue) { return ngeti_out(h, NB, "CaptureOptions", rValue); }
int NBiometricSetCaptureOptions(NObj *h, int value) { return nseti_in(h, NB, "CaptureOptions", value); }
int NBiometricGetStatus(NObj *h, int *rValue) { return ngeti_out(h, NB, "Status", rValue); }
int NBiometricGetHasMoreSamples(NObj *h, int *rValue) { return ngeti_out(h, NB, "HasMoreSamples", rValue); }
int NBiometricSetHasMoreSamples(NObj *h, int value) { return nseti_in(h, NB, "HasMoreSamples", value != 0); }
int NBiometricGetSessionId(NObj *h, int *rValue) { return ngeti_out(h, NB, "SessionId", rValue); }
int NBiometricSetSessionId(NObj *h, int value) { return nseti_in(h, NB, "SessionId", value); }
int NBiometricGetParentObject(NObj *h, NObj **rhValue) { return ngeto_out(h, NB, "ParentObject", rhValue); }
int NBiometricGetFileName(NObj *h, void **rhValue) { return ngets_out(h, NB, "FileName", rhValue); }
int NBiometricSetFileNameN(NObj *h, void *hValue) { return nsets_in(h, NB, "FileName", hValue); }
int NBiometricGetSampleBuffer(NObj *h, NObj **rhValue) { return ngeto_out(h, NB, "SampleBuffer", rhValue); }
int NBiometricGetError(NObj *h, NObj **rhValue) { return ngeto_out(h, NB, "Error", rhValue); }

int NBiometricSetStatus(NObj *h, int value)
{
	if (value < NBS_NONE || value > NBS_SOURCE_ERROR) return nerr(N_E_ARGUMENT_OUT_OF_RANGE, "status %d is not known", value);
	return nseti_in(h, NB, "Status", value);
}

int NBiometricSetSampleBuffer(NObj *h, NObj *hBuffer)
{
	if (hBuffer) NCHECK(hBuffer, "NBuffer");
	return nseto_in(h, NB, "SampleBuffer", hBuffer);
}

/* ---- NVoice ---- */

int NVoiceCreate(NObj **rhValue)
{
	NNOTNULL(rhValue, "rhValue");
	NObj *v = nbiometric_new("NVoice", NBT_VOICE);
	nseto(v, "SoundBuffer", NULL);
	nseti(v, "PhraseId", 0);
	*rhValue = v;
	return N_OK;
}

int NVoiceFromSoundBufferAndTemplate(NObj *hSoundBuffer, NObj *hRecord, NObj **rhValue)
{
	NCHECK(hSoundBuffer, "NSoundBuffer");
	if (hRecord) NCHECK(hRecord, "NSRecord");
	int result = NVoiceCreate(rhValue);
	if (result) return result;
	nseto(*rhValue, "SoundBuffer", hSoundBuffer);
	if (hRecord) {
		NObj *attributes = nobj_new("NSAttributes");
		nseto(attributes, "Template", hRecord);
		nseti(attributes, "Status", NBS_OK);
		ncoll_add(*rhValue, "Objects", attributes);
		nunref(attributes);
	}
	return N_OK;
}

int NVoiceGetSoundBuffer(NObj *h, NObj **rhValue) { return ngeto_out(h, "NVoice", "SoundBuffer", rhValue); }

int NVoiceSetSoundBuffer(NObj *h, NObj *hSoundBuffer)
{
	if (hSoundBuffer) NCHECK(hSoundBuffer, "NSoundBuffer");
	return nseto_in(h, "NVoice", "SoundBuffer", hSoundBuffer);
}

int NVoiceGetPhraseId(NObj *h, int *rValue) { return ngeti_out(h, "NVoice", "PhraseId", rValue); }
int NVoiceSetPhraseId(NObj *h, int value) { return nseti_in(h, "NVoice", "PhraseId", value); }
int NVoiceGetObjectCount(NObj *h, int *rValue) { return ncoll_count_out(h, "NVoice", "Objects", rValue); }
int NVoiceGetObject(NObj *h, int index, NObj **rhValue) { return ncoll_get_out(h, "NVoice", "Objects", index, rhValue); }
int NVoiceGetObjects(NObj *h, NObj ***rarhValues, int *rCount) { return ncoll_all_out(h, "NVoice", "Objects", rarhValues, rCount); }
int NVoiceAddObjectsCollectionChanged(NObj *h, NCallback *callback) { return ncoll_add_cb(h, "NVoice", "Objects", callback); }
int NVoiceRemoveObjectsCollectionChanged(NObj *h, NCallback *callback) { return ncoll_remove_cb(h, "NVoice", "Objects", callback); }

/* ---- creation of the other biometrics and the subject ---- */

int NFaceCreate(NObj **rhValue) { NNOTNULL(rhValue, "rhValue"); *rhValue = nbiometric_new("NFace", NBT_FACE); return N_OK; }
int NIrisCreate(NObj **rhValue) { NNOTNULL(rhValue, "rhValue"); *rhValue = nbiometric_new("NIris", NBT_IRIS); return N_OK; }
int NSubjectCreate(NObj **rhValue) { NNOTNULL(rhValue, "rhValue"); *rhValue = nobj_new("NSubject"); return N_OK; }
