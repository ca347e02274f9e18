/*
 * Exercises NBiometricEngine end to end with synthetic samples: faces drawn as gray boxes whose
 * gradient tells them apart, voices as sine waves whose period tells them apart, and one drawn
 * iris. Tests cover template creation and its failure statuses, enrolling, identifying, verifying,
 * gallery storage across named galleries, face detection, tasks, the async and CompletionHandler
 * forms, settings round trips, schema parsing and list editing, and null checks. JUnit builds a
 * new instance per test, so each test gets its own engine, which is disposed afterwards.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.images.NImage;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.event.NCollectionChangeEvent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class NBiometricEngineTest {

	private final NBiometricEngine engine = new NBiometricEngine();

	@After
	public void dispose() {
		engine.dispose();
	}

	/** A white picture with a box whose gray rises by gx to the right and gy downwards. */
	static NImage face(int gx, int gy) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				boolean in = x >= 16 && x < 48 && y >= 12 && y < 52;
				// The box spans x 16..47 and y 12..51; face(5, 0) rises from gray 30 at its left
				// edge to 30 + 31 * 5 = 185 at its right, and face(3, 3) peaks at 30 + 93 + 117 =
				// 240, all within 0..255.
				int v = in ? 30 + (x - 16) * gx + (y - 12) * gy : 255;
				// Multiplying by 0x010101 copies the gray value into the red, green and blue
				// bytes, so 100 becomes 0x646464.
				image.setRGB(x, y, v * 0x010101);
			}
		}
		return NImage.fromImage(image);
	}

	static NSubject withFace(String id, NImage image) {
		NSubject subject = new NSubject();
		subject.setId(id);
		NFace face = new NFace();
		face.setImage(image);
		subject.getFaces().add(face);
		return subject;
	}

	static NSubject withVoice(String id, int period) {
		short[] samples = new short[8000];
		for (int i = 0; i < samples.length; i++) {
			// Amplitude 8000 stays well inside the short range; period 20 gives 8000 / 20 = 400
			// full cycles over the buffer, and the tests expect period 7 not to match it.
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * i / period));
		}
		NVoice voice = new NVoice();
		voice.setSoundBuffer(new NSoundBuffer(8000, samples));
		NSubject subject = new NSubject();
		subject.setId(id);
		subject.getVoices().add(voice);
		return subject;
	}

	static List<String> matches(NSubject subject) {
		List<String> ids = new ArrayList<>();
		// Ids keep the order of the subject's matching results, so list assertions also check
		// order.
		for (NMatchingResult result : subject.getMatchingResults()) {
			ids.add(result.getId());
		}
		return ids;
	}

	@Test
	public void createTemplateFromAFaceImageAddsItsAttributesWithAnEvent() {
		NSubject subject = withFace("a", face(5, 0));
		NFace face = subject.getFaces().get(0);
		List<NCollectionChangeEvent> events = new ArrayList<>();
		// The listener is added before createTemplate, so the ADD event raised while the template
		// is built is captured.
		face.getObjects().addCollectionChangeListener(events::add);
		assertNull(subject.getTemplateBuffer());
		assertEquals(NBiometricStatus.OK, engine.createTemplate(subject));
		assertEquals(NBiometricStatus.OK, subject.getStatus());
		assertEquals(NBiometricStatus.OK, face.getStatus());
		assertTrue(subject.getTemplateBuffer().getSize() > 0);
		assertEquals(1, face.getObjects().size());
		assertEquals(NCollectionChangedAction.ADD, events.get(0).getAction());
		// assertSame expects the event and the collection to hand out the very same Java object
		// for the item, not merely equal ones.
		assertSame(face.getObjects().get(0), events.get(0).getNewItems().get(0));
		assertSame(subject, face.getOwner());
	}

	@Test
	public void createTemplateFromAVoiceAndAnIris() {
		NSubject voice = withVoice("v", 20);
		assertEquals(NBiometricStatus.OK, engine.createTemplate(voice));
		assertEquals(1, voice.getVoices().get(0).getObjects().toArray().length);
		assertNotNull(voice.getTemplateBuffer());

		BufferedImage eye = new BufferedImage(48, 48, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				double r = Math.hypot(x - 24, y - 24);
				// Concentric bands around (24, 24): a dark disc of radius 6, a gray ring out to
				// radius 18 and a bright surround.
				eye.getRaster().setSample(x, y, 0, r < 6 ? 10 : r < 18 ? 120 : 250);
			}
		}
		NIris iris = new NIris();
		iris.setImage(NImage.fromImage(eye));
		NSubject subject = new NSubject();
		subject.getIrises().add(iris);
		assertEquals(NBiometricStatus.OK, engine.createTemplate(subject));
		assertTrue(iris.getObjects().get(0) instanceof NEAttributes);
		assertEquals(48, iris.getImage().getWidth());
	}

	@Test
	public void createTemplateReportsWhatIsMissing() {
		// A subject with no samples at all is BAD_OBJECT, while a sample in which nothing is found
		// is OBJECT_NOT_FOUND.
		assertEquals(NBiometricStatus.BAD_OBJECT, engine.createTemplate(new NSubject()));
		// A new 8 by 8 gray image is black throughout, so no face is found and no template buffer
		// is made.
		NSubject blank = withFace("b", NImage.fromImage(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY)));
		assertEquals(NBiometricStatus.OBJECT_NOT_FOUND, engine.createTemplate(blank));
		assertNull(blank.getTemplateBuffer());
		NSubject silent = withVoice("s", 20);
		silent.getVoices().get(0).setSoundBuffer(new NSoundBuffer(8000, new short[100]));
		assertEquals(NBiometricStatus.OBJECT_NOT_FOUND, engine.createTemplate(silent));
		// Even with nothing found in the 100 silent samples, the voice still ends up with one
		// entry in its objects.
		assertEquals(1, silent.getVoices().get(0).getObjects().size());
	}

	@Test
	public void enrollChecksIdsAndDuplicates() {
		assertEquals(NBiometricStatus.OK, engine.enroll(withFace("a", face(5, 0))));
		// The id check comes first: the same id with a different face gives DUPLICATE_ID.
		assertEquals(NBiometricStatus.DUPLICATE_ID, engine.enroll(withFace("a", face(0, 5))));
		NSubject same = withFace("b", face(5, 0));
		// With the duplicate check on, the same face under a new id is refused and the match is
		// recorded on the subject; without the check, the same subject then enrolls.
		assertEquals(NBiometricStatus.DUPLICATE_FOUND, engine.enroll(same, true));
		assertEquals(List.of("a"), matches(same));
		assertEquals(NBiometricStatus.OK, engine.enroll(same));
		assertEquals(NBiometricStatus.INVALID_ID, engine.enroll(withFace(null, face(3, 3))));
		// The count of 2 is "a" and "b"; the refused and id-less subjects are not stored.
		assertEquals(2, engine.getCount());
	}

	@Test
	public void identifyFindsTheSubjectOfTheSameSampleOnly() {
		engine.enroll(withFace("a", face(5, 0)));
		engine.enroll(withFace("b", face(0, 5)));
		engine.enroll(withVoice("v", 20));
		NSubject probe = withFace(null, face(5, 0));
		assertEquals(NBiometricStatus.OK, engine.identify(probe));
		assertEquals(List.of("a"), matches(probe));
		// An identical sample is expected to score exactly 100.
		assertEquals(100, probe.getMatchingResults().get(0).getScore());
		NSubject voice = withVoice(null, 20);
		assertEquals(NBiometricStatus.OK, engine.identify(voice));
		assertEquals(List.of("v"), matches(voice));
		NSubject other = withFace(null, face(3, 3));
		// A probe that matches nothing is left with no matching results.
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, engine.identify(other));
		assertEquals(0, other.getMatchingResults().size());
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, engine.identify(withVoice(null, 7)));
	}

	@Test
	public void verifyAgainstTheGalleryAndAnotherSubject() {
		engine.enroll(withFace("a", face(5, 0)));
		assertEquals(NBiometricStatus.OK, engine.verify(withFace("a", face(5, 0))));
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, engine.verify(withFace("a", face(0, 5))));
		// Verify by id looks the id up in the gallery, so an unknown id fails before any matching.
		assertEquals(NBiometricStatus.ID_NOT_FOUND, engine.verify(withFace("x", face(5, 0))));
		NSubject subject = withFace("p", face(0, 5));
		// With a second subject, verification uses that subject instead of the gallery and records
		// its id among the first subject's matches.
		assertEquals(NBiometricStatus.OK, engine.verify(subject, withFace("q", face(0, 5))));
		assertEquals(List.of("q"), matches(subject));
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, engine.verify(subject, withFace("r", face(5, 0))));
		assertThrows(NullPointerException.class, () -> engine.verify(subject, null));
	}

	@Test
	public void galleryStorage() {
		engine.enroll(withFace("a", face(5, 0)));
		engine.enroll(withFace("b", face(0, 5)));
		// listIds follows enrollment order here.
		assertArrayEquals(new String[] {"a", "b"}, engine.listIds());
		NSubject[] list = engine.list();
		assertEquals("b", list[1].getId());
		assertEquals(NBiometricStatus.OK, engine.identify(list[1]));

		NSubject a = new NSubject();
		a.setId("a");
		// get fills a subject that carries only an id from the gallery, after which that subject
		// can be verified against a probe.
		assertEquals(NBiometricStatus.OK, engine.get(a));
		assertEquals(NBiometricStatus.OK, engine.verify(a, withFace(null, face(5, 0))));
		// update replaces the stored template of an existing id, so the face(3, 3) probe now
		// matches "a"; an unknown id gives ID_NOT_FOUND and is not enrolled.
		assertEquals(NBiometricStatus.OK, engine.update(withFace("a", face(3, 3))));
		NSubject probe = withFace(null, face(3, 3));
		engine.identify(probe);
		assertEquals(List.of("a"), matches(probe));
		assertEquals(NBiometricStatus.ID_NOT_FOUND, engine.update(withFace("z", face(3, 3))));

		assertEquals(NBiometricStatus.OK, engine.delete("a"));
		// A second delete of the same id reports ID_NOT_FOUND.
		assertEquals(NBiometricStatus.ID_NOT_FOUND, engine.delete("a"));
		assertEquals(NBiometricStatus.ID_NOT_FOUND, engine.get(a));
		assertEquals(1, engine.getCount());

		// Naming a gallery selects a separate, empty one, and the enrollment of "c" goes only
		// there.
		engine.setSelectedGalleryId("second");
		assertEquals(0, engine.getCount());
		engine.enroll(withFace("c", face(5, 0)));
		assertArrayEquals(new String[] {"", "second"}, engine.listGalleries());
		// clear empties only the selected gallery and drops it from listGalleries; selecting null
		// returns to the first gallery, where "b" is still stored.
		assertEquals(NBiometricStatus.OK, engine.clear());
		assertEquals(0, engine.getCount());
		assertArrayEquals(new String[] {""}, engine.listGalleries());
		engine.setSelectedGalleryId(null);
		assertArrayEquals(new String[] {"b"}, engine.listIds());
	}

	@Test
	public void detectFacesGivesAFaceWithItsAttributes() {
		NImage image = face(5, 0);
		NFace face = engine.detectFaces(image);
		assertEquals(NBiometricStatus.OK, face.getStatus());
		assertEquals(1, face.getObjects().size());
		// The face carries its own image, closed here by try-with-resources, while the input image
		// keeps its width of 64.
		try (NImage shown = face.getImage()) {
			assertEquals(64, shown.getWidth());
		}
		assertEquals(64, image.getWidth());
		// An image without a face still yields an NFace, with status OBJECT_NOT_FOUND and no
		// objects.
		NFace none = engine.detectFaces(NImage.fromImage(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY)));
		assertEquals(NBiometricStatus.OBJECT_NOT_FOUND, none.getStatus());
		assertEquals(0, none.getObjects().size());
	}

	@Test
	public void tasksRunTheirOperations() {
		NSubject subject = withFace("a", face(5, 0));
		NBiometricTask task = engine.createTask(EnumSet.of(NBiometricOperation.CREATE_TEMPLATE, NBiometricOperation.ENROLL), subject);
		// A created task has status NONE until performTask runs it; both operations run, so "a" is
		// templated and enrolled.
		assertEquals(NBiometricStatus.NONE, task.getStatus());
		engine.performTask(task);
		assertEquals(NBiometricStatus.OK, task.getStatus());
		assertArrayEquals(new String[] {"a"}, engine.listIds());

		NSubject twin = withFace("b", face(5, 0));
		task = engine.createTask(EnumSet.of(NBiometricOperation.IDENTIFY, NBiometricOperation.ENROLL_WITH_DUPLICATE_CHECK), twin);
		engine.performTask(task);
		// The twin has the same face as "a", so the duplicate check stops the task at
		// DUPLICATE_FOUND.
		assertEquals(NBiometricStatus.DUPLICATE_FOUND, task.getStatus());
		task = engine.createTask(EnumSet.of(NBiometricOperation.VERIFY), twin, withFace("c", face(0, 5)));
		engine.performTask(task);
		assertEquals(NBiometricStatus.MATCH_NOT_FOUND, task.getStatus());
		// CLEAR accepts a null subject, unlike ENROLL, which the null-argument test expects to
		// throw.
		engine.performTask(engine.createTask(EnumSet.of(NBiometricOperation.CLEAR), null));
		assertEquals(0, engine.getCount());
	}

	@Test
	public void asyncAndHandlerFormsGiveTheBlockingResult() throws Exception {
		engine.enroll(withFace("a", face(5, 0)));
		NBiometricStatus blocking = engine.identify(withFace(null, face(5, 0)));
		NSubject probe = withFace(null, face(5, 0));
		// The async form must give the same status as the blocking call and still fill the probe's
		// matching results.
		assertEquals(blocking, engine.identifyAsync(probe).get());
		assertEquals(List.of("a"), matches(probe));

		// The future carries the handler's outcome from the thread that completes the operation to
		// the test thread; the ten-second wait turns a handler that is never called into a timeout
		// instead of a hang.
		CompletableFuture<Object[]> done = new CompletableFuture<>();
		engine.identify(withFace(null, face(0, 5)), "attachment", new CompletionHandler<NBiometricStatus, String>() {

			@Override
			public void completed(NBiometricStatus result, String attachment) {
				done.complete(new Object[] {result, attachment});
			}

			@Override
			public void failed(Throwable exc, String attachment) {
				done.completeExceptionally(exc);
			}
		});
		assertArrayEquals(new Object[] {NBiometricStatus.MATCH_NOT_FOUND, "attachment"}, done.get(10, TimeUnit.SECONDS));

		// Each Async future yields the type its blocking form returns: Integer for the count,
		// arrays for listings, an NFace for detection and the same task object for
		// performTaskAsync.
		assertEquals(Integer.valueOf(1), engine.getCountAsync().get());
		assertArrayEquals(new String[] {"a"}, engine.listIdsAsync().get());
		assertEquals("a", engine.listAsync().get()[0].getId());
		assertEquals(NBiometricStatus.OK, engine.detectFacesAsync(face(5, 0)).get().getStatus());
		NBiometricTask task = engine.createTask(EnumSet.of(NBiometricOperation.DELETE), withFace("a", face(5, 0)));
		assertSame(task, engine.performTaskAsync(task).get());
		assertEquals(NBiometricStatus.OK, task.getStatus());
		// The DELETE task has already removed "a", so the async delete reports ID_NOT_FOUND.
		assertEquals(NBiometricStatus.ID_NOT_FOUND, engine.deleteAsync("a").get());
	}

	@Test
	public void initialize() throws Exception {
		engine.initialize();
		// initializeAsync yields no value, so its future gives null.
		assertNull(engine.initializeAsync().get());
	}

	@Test
	public void settingsReadBackWhatWasSet() {
		engine.setTimeout(2500);
		assertEquals(2500, engine.getTimeout());
		engine.setTimeout(-1);
		// A negative timeout is stored and read back as -1.
		assertEquals(-1, engine.getTimeout());
		engine.setMaximalThreadCount(3);
		assertEquals(3, engine.getMaximalThreadCount());
		engine.setFacesQualityThreshold((byte) 200);
		// 200 does not fit a signed byte and is stored as -56; masking with 0xFF restores 200.
		assertEquals(200, engine.getFacesQualityThreshold() & 0xFF);
		assertFalse(engine.isFacesDetectLiveness());
		engine.setFacesDetectLiveness(true);
		assertTrue(engine.isFacesDetectLiveness());
		engine.setIrisesMaximalRotation(12.5f);
		// 12.5 is exact in float, so a zero delta is enough.
		assertEquals(12.5f, engine.getIrisesMaximalRotation(), 0);
		// 1L << 40 = 1099511627776 is beyond int range, so this checks a full long round trip.
		engine.setVoicesMaximalLoadedFileSize(1L << 40);
		engine.setVoicesMaximalPauseDurationMs(700);
		assertEquals(1L << 40, engine.getVoicesMaximalLoadedFileSize());
		assertEquals(700, engine.getVoicesMaximalPauseDurationMs());
		engine.setFacesTemplateSize(NTemplateSize.LARGE);
		assertEquals(NTemplateSize.LARGE, engine.getFacesTemplateSize());
		engine.setFacesLivenessMode(NLivenessMode.PASSIVE);
		assertEquals(NLivenessMode.PASSIVE, engine.getFacesLivenessMode());
		assertNull(engine.getSelectedGalleryId());
		engine.setSelectedGalleryId("g");
		assertEquals("g", engine.getSelectedGalleryId());
		assertNull(engine.getBiographicDataSchema());
		NBiographicDataSchema schema = NBiographicDataSchema.parse("(Name String)");
		engine.setBiographicDataSchema(schema);
		// The engine is expected to keep the very schema object that was set.
		assertSame(schema, engine.getBiographicDataSchema());
	}

	@Test
	public void schemaParsesItsElements() {
		// Whitespace around parentheses, names and commas is accepted, the type name is
		// case-insensitive, and a third word sets the element's database column.
		NBiographicDataSchema schema = NBiographicDataSchema.parse(" ( Name String, Age integer age_col ) ");
		NBiographicDataSchema.ElementCollection elements = schema.getElements();
		assertEquals(2, elements.size());
		NBiographicDataElement age = elements.get(1);
		assertEquals("Age", age.name);
		assertEquals("age_col", age.dbColumn);
		assertEquals(NDBType.INTEGER, age.dataType);
		// An element without a column word has a null dbColumn.
		assertNull(elements.toArray()[0].dbColumn);

		elements.add(new NBiographicDataElement("Photo", "photo", NDBType.BLOB));
		elements.add(0, new NBiographicDataElement("Id", null, NDBType.INTEGER));
		elements.set(1, new NBiographicDataElement("FullName", null, NDBType.STRING));
		// add gives [Name, Age, Photo], add at 0 gives [Id, Name, Age, Photo], set at 1 gives [Id,
		// FullName, Age, Photo], and remove(2) takes Age out, leaving [Id, FullName, Photo].
		assertEquals("Age", elements.remove(2).name);
		List<String> names = new ArrayList<>();
		for (NBiographicDataElement e : elements.toArray()) {
			names.add(e.name);
		}
		assertEquals(List.of("Id", "FullName", "Photo"), names);
		// With three elements left, index 3 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> elements.get(3));
		elements.clear();
		assertEquals(0, elements.size());

		// Empty parentheses make a valid schema with no elements.
		assertEquals(0, NBiographicDataSchema.tryParse("()", null).getElements().size());
		assertEquals(1, NBiographicDataSchema.tryParse("(A Blob)", "").getElements().size());
		// Rejected in turn: no parentheses, an unknown type, no type, a repeated name, a trailing
		// comma and text after the closing parenthesis.
		for (String bad : new String[] {"Name String", "(Name Text)", "(Name)", "(A String, A Integer)", "(A String,)", "(A String) x"}) {
			assertNull(bad, NBiographicDataSchema.tryParse(bad, null));
			// tryParse reports each failure as null, while parse throws NError with code FORMAT;
			// the bad text serves as the assertion message.
			assertEquals(bad, com.pelnenor.lang.NError.FORMAT,
					assertThrows(com.pelnenor.lang.NError.class, () -> NBiographicDataSchema.parse(bad)).getCode());
		}
	}

	@Test
	public void nullArgumentsThrowNullPointerException() {
		assertThrows(NullPointerException.class, () -> engine.detectFaces(null));
		assertThrows(NullPointerException.class, () -> engine.detectFacesAsync(null));
		assertThrows(NullPointerException.class, () -> engine.createTask(null, new NSubject()));
		assertThrows(NullPointerException.class, () -> engine.performTask(null));
		assertThrows(NullPointerException.class, () -> engine.performTaskAsync(null));
		assertThrows(NullPointerException.class, () -> engine.createTemplate(null));
		assertThrows(NullPointerException.class, () -> engine.delete(null));
		assertThrows(NullPointerException.class, () -> engine.deleteAsync(null));
		// ENROLL needs a subject, so a null one throws here.
		assertThrows(NullPointerException.class, () -> engine.createTask(EnumSet.of(NBiometricOperation.ENROLL), null));
	}

}
