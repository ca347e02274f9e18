/*
 * Loads the picture named on the command line, prints what the biometric engine returns for it,
 * then builds test data sized from the picture: an iris boundary, a face detection, an ANSI/NIST
 * Type-9 feature record and a fingerprint template. The Swing views are then built on the event
 * thread from that data, shown in one window, and a one-shot timer disposes of the window after 5
 * seconds.
 */
package com.pelnenor.example;

import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NEESegmentationDetails;
import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.standards.ANFCore;
import com.pelnenor.biometrics.standards.ANFDelta;
import com.pelnenor.biometrics.standards.ANFPMinutia;
import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.ANType14Record;
import com.pelnenor.biometrics.standards.ANType9Record;
import com.pelnenor.biometrics.standards.BDIFFPImpressionType;
import com.pelnenor.biometrics.standards.BDIFScaleUnits;
import com.pelnenor.biometrics.standards.swing.ANView;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.swing.NEView;
import com.pelnenor.swing.NFView;
import com.pelnenor.swing.NLView;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the Swing views with data made from the picture named on the command line: an iris
 * boundary round its centre and a face in its middle, and an ANSI/NIST transaction with the
 * picture as a Type-14 record and a Type-9 record's features on it. The window closes itself after
 * 5 seconds. Before, it prints the statuses that the biometric engine gives for the picture.
 */
public final class SwingViews {

	/**
	 * Sets a feature point's position and gives it a fixed confidence of 90.
	 */
	private static void point(NLFeaturePoint point, int x, int y) {
		point.x = x;
		point.y = y;
		point.confidence = 90;
	}

	private static void printEngineStatuses(NImage picture) {
		// Both the engine and the subject are closed when the block ends, even if a call throws.
		try (NBiometricEngine engine = new NBiometricEngine(); NSubject subject = new NSubject()) {
			NFace face = new NFace();
			face.setImage(picture);
			subject.setId("picture");
			subject.getFaces().add(face);
			// Java evaluates the concatenation left to right, so the calls run as detect,
			// createTemplate, enroll, identify, then getCount.
			System.out.println("detectFaces: " + engine.detectFaces(picture).getStatus() + ", createTemplate: " + engine.createTemplate(subject)
					+ ", enroll: " + engine.enroll(subject) + ", identify: " + engine.identify(subject) + ", count: " + engine.getCount());
		}
	}

	public static void main(String[] args) {
		// Exits with code 2 unless exactly one argument is given.
		if (args.length != 1) {
			System.err.println("usage: SwingViews <PNG or JPEG file>");
			System.exit(2);
		}
		BufferedImage image;
		// The native image is only needed to get a BufferedImage and is closed right after the
		// conversion.
		try (NImage nImage = NImage.fromFile(args[0])) {
			image = nImage.toImage();
		} catch (RuntimeException e) {
			System.err.println("Can't read " + args[0] + ": " + e.getMessage());
			System.exit(1);
			// System.exit never returns, but the compiler needs this return to know image is
			// assigned below.
			return;
		}
		// Converts the Java image back into a native picture for the engine and closes it after
		// printing.
		try (NImage picture = NImage.fromImage(image)) {
			printEngineStatuses(picture);
		}
		int w = image.getWidth();
		int h = image.getHeight();

		// 32 points on a circle of radius min(w, h)/3 around the centre; for a 600x400 picture the
		// radius is 133, so point 0 is (433, 200) and point 8 is (300, 333).
		Point[] boundary = new Point[32];
		for (int i = 0; i < boundary.length; i++) {
			double a = 2 * Math.PI * i / boundary.length;
			boundary[i] = new Point(w / 2 + (int) (Math.cos(a) * Math.min(w, h) / 3), h / 2 + (int) (Math.sin(a) * Math.min(w, h) / 3));
		}
		NLEDetectionDetails face = new NLEDetectionDetails();
		face.faceAvailable = true;
		// The face box is the middle half of the picture: for 600x400 it starts at (150, 100) and
		// is 300x200.
		face.getFace().getRectangle().setBounds(w / 4, h / 4, w / 2, h / 2);
		face.getFace().getRotation().roll = 10;
		face.getFace().getRotation().yaw = -20;
		face.getFace().confidence = 0.9;
		// Eyes at 3/8 and 5/8 of the width and 2/5 of the height: (225, 160) and (375, 160) for
		// 600x400.
		point(face.getLeftEyeCenter(), w * 3 / 8, h * 2 / 5);
		point(face.getRightEyeCenter(), w * 5 / 8, h * 2 / 5);
		point(face.getNoseTip(), w / 2, h / 2);
		point(face.getMouthCenter(), w / 2, h * 5 / 8);

		// The transaction: the picture in 8-bit gray at 500 ppi, and features of the same IDC,
		// placed in units of 0.01 mm (5.08 a pixel) with y up.
		BufferedImage gray = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(image, 0, 0, null);
		ANTemplate transaction = new ANTemplate();
		transaction.getRecords().add(new ANType14Record(1, BDIFScaleUnits.PIXELS_PER_INCH, 500, 500, w, h,
				new NBuffer((byte[]) gray.getRaster().getDataElements(0, 0, w, h, null))));
		ANType9Record features = new ANType9Record(1, BDIFFPImpressionType.LIVE_SCAN_PLAIN);
		// w * 2.54 is half the width times 5.08, so the minutia sits at the picture's centre; for
		// w = 600, cx is 1524. The core and delta are 200 units, about 39 pixels, away from it.
		int cx = (int) (w * 2.54), cy = (int) (h * 2.54);
		features.getMinutiae().add(new ANFPMinutia(cx, cy, 45));
		features.getCores().add(new ANFCore(cx - 200, cy));
		features.getDeltas().add(new ANFDelta(cx + 200, cy - 200));
		transaction.getRecords().add(features);

		// A fingerprint template of the picture's size at 500 ppi: two minutiae that are each
		// other's neighbours, a core and a delta.
		NFRecord record = new NFRecord((short) w, (short) h, (short) 500, (short) 500);
		record.getMinutiae().add(new NFMinutia(w / 3, h / 3, 32, NFMinutiaType.END));
		record.getMinutiae().add(new NFMinutia(w * 2 / 3, h / 3, 160, NFMinutiaType.BIFURCATION));
		// Each of the two minutiae lists the other, index 1 and index 0, with a ridge count of 4.
		record.getMinutiaeNeighbors().set(0, new NFMinutiaNeighbor[] {new NFMinutiaNeighbor(1, 4)});
		record.getMinutiaeNeighbors().set(1, new NFMinutiaNeighbor[] {new NFMinutiaNeighbor(0, 4)});
		record.getCores().add(new NFCore(w / 2, h / 2, 192));
		record.getDeltas().add(new NFDelta(w / 2, h * 3 / 4, 0, 85, 170));
		NImage fingerImage = NImage.fromImage(image);

		// The Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			NEView eView = new NEView();
			eView.setImage(image);
			eView.setSegmentationDetails(new NEESegmentationDetails(true, boundary));
			NLView lView = new NLView();
			lView.setImage(image);
			lView.setDetectionDetails(new NLEDetectionDetails[] {face});
			lView.setFaceIds(new String[] {"face 1"});
			ANView anView = new ANView();
			anView.setRecord(features);
			NFView fView = new NFView();
			fView.setImage(fingerImage);
			fView.setTemplate(record);

			JFrame frame = new JFrame("Pelnenor views: " + args[0]);
			frame.setLayout(new FlowLayout());
			frame.add(eView);
			frame.add(lView);
			frame.add(anView);
			frame.add(fView);
			frame.pack();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setVisible(true);
			// Fires once, after 5000 ms, on the event thread and disposes of the window.
			Timer timer = new Timer(5000, e -> frame.dispose());
			timer.setRepeats(false);
			timer.start();
		});
	}
}
