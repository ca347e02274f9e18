/*
 * Adapts an NFRecord template to the NFingerView base. The getNative overrides read cores, deltas,
 * minutiae, neighbours and size from the held template, and the convert overrides turn each native
 * record into the view's Core, Delta, Minutia and MinutiaNeighbor values. The set overrides write
 * edited values back into the template's lists. Apart from the two resolution getters, these
 * overrides dereference template, so a template must be set before they run.
 */
package com.pelnenor.swing;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFRecord;

import java.util.List;

public class NFView extends NFingerView {

	/**
	 * Held here as well as passed to the base class; getTemplate returns this field.
	 */
	private NFRecord template;

	public void setTemplate(NFRecord template) {
		// The same reference returns early, so the base setTemplate is not called again for it.
		if (this.template == template)
			return;
		// Assigned before the base call, so any override reached from that call already sees the
		// new record.
		this.template = template;
		super.setTemplate(template);
	}

	@Override
	public NFRecord getTemplate() {
		return template;
	}

	@Override
	protected List<NFCore> getNativeCores() {
		return template.getCores();
	}

	@Override
	protected List<NFDelta> getNativeDeltas() {
		return template.getDeltas();
	}

	@Override
	protected short getNativeHeight() {
		return template.getHeight();
	}

	@Override
	protected short getNativeHorzResolution() {
		// Falls back to RESOLUTION when no template is set; the vertical getter does the same.
		return template != null ? template.getHorzResolution() : RESOLUTION;
	}

	@Override
	protected List<NFMinutia> getNativeMinutiae() {
		return template.getMinutiae();
	}

	@Override
	protected List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours() {
		return template.getMinutiaeNeighbors();
	}

	@Override
	protected short getNativeVertResolution() {
		return template != null ? template.getVertResolution() : RESOLUTION;
	}

	@Override
	protected short getNativeWidth() {
		return template.getWidth();
	}

	@Override
	protected MinutiaNeighbor[] convertMinutiaNeighbors(
			NFMinutiaNeighbor[] nbs) {
		int index = 0;
		// One result per input, in the same order, so neighbour i of the input becomes result i.
		MinutiaNeighbor[] results = new MinutiaNeighbor[nbs.length];
		for (NFMinutiaNeighbor nb : nbs) {
			results[index++] = new MinutiaNeighbor(nb.getIndex(), nb.getRidgeCount());
		}
		return results;
	}

	@Override
	protected MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor nb) {
		return new MinutiaNeighbor(nb.getIndex(), nb.getRidgeCount());
	}

	@Override
	protected Core convertToCore(NFCore core) {
		return new Core(core.getX(), core.getY(), core.getAngle(), core.getRawAngle());
	}

	@Override
	protected Delta convertToDelta(NFDelta delta) {
		return new Delta(delta.getX(), delta.getY(), delta.getAngle1(),
				delta.getAngle2(), delta.getAngle3(), delta.getRawAngle1(),
				delta.getRawAngle2(), delta.getRawAngle3());
	}

	@Override
	protected Minutia convertToMinutia(NFMinutia minutia) {
		// The bifurcation flag is true only for BIFURCATION; every other type gives false.
		return new Minutia(minutia.getX(), minutia.getY(),
				minutia.getAngle(), minutia.getRawAngle(), minutia.getType() == NFMinutiaType.BIFURCATION);
	}

	@Override
	protected void setCore(int index, Core core) {
		// The existing element is updated in place and stored back at the same index; an index
		// outside the list makes get throw IndexOutOfBoundsException.
		NFCore c = template.getCores().get(index);
		c.setRawAngle(core.getRawAngle());
		c.setAngle(core.getAngle());
		c.setY(core.getY());
		c.setX(core.getX());
		template.getCores().set(index, c);
	}

	@Override
	protected void setDelta(int index, Delta delta) {
		// All eight fields are copied: position plus the three raw and the three normalised
		// angles.
		NFDelta d = template.getDeltas().get(index);
		d.setX(delta.getX());
		d.setY(delta.getY());
		d.setRawAngle1(delta.getRawAngle1());
		d.setRawAngle2(delta.getRawAngle2());
		d.setRawAngle3(delta.getRawAngle3());
		d.setAngle1(delta.getAngle1());
		d.setAngle2(delta.getAngle2());
		d.setAngle3(delta.getAngle3());
		template.getDeltas().set(index, d);
	}

	@Override
	protected void setMinutia(int index, Minutia minutia) {
		// Only position and angles are written back; the minutia's type is left unchanged.
		NFMinutia m = template.getMinutiae().get(index);
		m.setX(minutia.getX());
		m.setY(minutia.getY());
		m.setRawAngle(minutia.getRawAngle());
		m.setAngle(minutia.getAngle());
		template.getMinutiae().set(index, m);
	}
}
