/*
 * An Android finger view that feeds an NFRecord's size, resolution, minutiae, cores, deltas and
 * minutia neighbours to NFingerViewBase, converting each record type into the base's Core, Delta,
 * Minutia and MinutiaNeighbor. Edits made through the base go the other way: the set methods copy
 * the edited positions and angles back into the record's lists. Setting the template asks the base
 * to update its attributes, and setting either image asks it to update the image. With no template
 * set, the size and resolution getters give 0 and the feature lists are null.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.images.NImage;

import java.util.List;

/**
 * Finger view over an NFRecord: shows the record's minutiae, cores and deltas over the finger
 * image or its result image.
 */
public class NFingerView extends NFingerViewBase<NFMinutia, NFCore, NFDelta, NFMinutiaNeighbor> {

	/**
	 * The record whose features are shown; null until setTemplate is called.
	 */
	private NFRecord mTemplate;

	public NFingerView(Context context) {
		super(context);
	}

	public NFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NFingerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NFRecord getTemplate() {
		return mTemplate;
	}

	public void setTemplate(NFRecord template) {
		mTemplate = template;
		// Refreshes the base's attributes from the new record, so its getters must already see
		// mTemplate.
		updateAttributes();
	}

	@Override
	public NImage getImage() {
		return super.getImage();
	}

	@Override
	public void setImage(NImage image) {
		super.setImage(image);
		// Stores the image in the base first, then redraws from it.
		updateImage();
	}

	@Override
	public NImage getResultImage() {
		return super.getResultImage();
	}

	@Override
	public void setResultImage(NImage resultImage) {
		super.setResultImage(resultImage);
		updateImage();
	}

	@Override
	protected int getNativeWidth() {
		return mTemplate != null ? mTemplate.getWidth() : 0;
	}

	@Override
	protected int getNativeHeight() {
		return mTemplate != null ? mTemplate.getHeight() : 0;
	}

	@Override
	protected int getNativeHorzResolution() {
		return mTemplate != null ? mTemplate.getHorzResolution() : 0;
	}

	@Override
	protected int getNativeVertResolution() {
		return mTemplate != null ? mTemplate.getVertResolution() : 0;
	}

	@Override
	protected List<NFMinutia> getNativeMinutiae() {
		return mTemplate != null ? mTemplate.getMinutiae() : null;
	}

	@Override
	protected List<NFCore> getNativeCores() {
		return mTemplate != null ? mTemplate.getCores() : null;
	}

	@Override
	protected List<NFDelta> getNativeDeltas() {
		return mTemplate != null ? mTemplate.getDeltas() : null;
	}

	@Override
	protected List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		return mTemplate.getMinutiaeNeighbors();
	}

	@Override
	protected Core convertToCore(NFCore from) {
		return new Core(from.getX(), from.getY(), from.getAngle(), from.getRawAngle());
	}

	@Override
	protected Delta convertToDelta(NFDelta from) {
		return new Delta(from.getX(), from.getY(), from.getAngle1(), from.getAngle2(), from.getAngle3(),
				from.getRawAngle1(), from.getRawAngle2(), from.getRawAngle3());
	}

	@Override
	protected Minutia convertToMinutia(NFMinutia from) {
		// The bifurcation flag is true only for BIFURCATION; every other minutia type shows as not
		// a bifurcation.
		return new Minutia(from.getX(), from.getY(), from.getAngle(), from.getRawAngle(), from.getType() == NFMinutiaType.BIFURCATION);
	}

	@Override
	protected MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor from) {
		return new MinutiaNeighbor(from.getIndex(), from.getRidgeCount());
	}

	@Override
	protected MinutiaNeighbor[] convertMinutiaNeighbors(NFMinutiaNeighbor[] from) {
		// Builds an array of the same length, converting element by element; an empty array gives
		// an empty one.
		MinutiaNeighbor[] result = new MinutiaNeighbor[from.length];
		for (int i = 0; i < from.length; i++) {
			result[i] = convertMinutiaeNeighbor(from[i]);
		}
		return result;
	}

	@Override
	protected void setCore(int index, Core core) {
		// Reads the stored core, overwrites its position and both angles with the edited values,
		// and writes it back with set; any field Core doesn't carry keeps the value read here.
		NFCore c = mTemplate.getCores().get(index);
		c.setX(core.getX());
		c.setY(core.getY());
		c.setRawAngle(core.getRawAngle());
		c.setAngle(core.getAngle());
		mTemplate.getCores().set(index, c);
	}

	@Override
	protected void setDelta(int index, Delta delta) {
		// Same read, change and write-back as setCore, for the position and all three raw and
		// plain angles of a delta.
		NFDelta d = mTemplate.getDeltas().get(index);
		d.setX(delta.getX());
		d.setY(delta.getY());
		d.setRawAngle1(delta.getRawAngle1());
		d.setRawAngle2(delta.getRawAngle2());
		d.setRawAngle3(delta.getRawAngle3());
		d.setAngle1(delta.getAngle1());
		d.setAngle2(delta.getAngle2());
		d.setAngle3(delta.getAngle3());
		mTemplate.getDeltas().set(index, d);
	}

	@Override
	protected void setMinutia(int index, Minutia minutia) {
		// Only position and angles are copied back; the minutia's type stays as read from the
		// record.
		NFMinutia m = mTemplate.getMinutiae().get(index);
		m.setX(minutia.getX());
		m.setY(minutia.getY());
		m.setRawAngle(minutia.getRawAngle());
		m.setAngle(minutia.getAngle());
		mTemplate.getMinutiae().set(index, m);
	}

}
