/*
 * Shows the live state of one voice as three text lines (status, voice detected, sound level)
 * above a horizontal progress bar. Setting a voice subscribes to its "Status" property and its
 * objects collection, and tracks a single NSAttributes: the first object when subscribing, then
 * the first item of each later addition. Every relevant property change only calls invalidate;
 * onDraw then reads the current values and updates the labels and bar.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnenor.biometrics.NSAttributes;
import com.pelnenor.biometrics.NVoice;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class NVoiceView extends LinearLayout {

	// ===========================================================
    // Private fields
    // ===========================================================
	private TextView tfStatus;
	private TextView tfVoiceActivity;
	private TextView tfSoundLevel;
		
	private ProgressBar pbSoundLevel; 
	
	private NVoice mVoice;
	/**
	 * The one attributes object currently listened to; null when the voice has no objects or after
	 * a removal.
	 */
	private NSAttributes mAttributes;
	
	private final PropertyChangeListener voicePropertyChanged = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			
			if ("Status".equals(evt.getPropertyName())) {
				invalidate();
			}
		}};
		
	private final PropertyChangeListener attributesPropertyChanged = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			
			// Only these two properties affect what onDraw shows, so other changes cause no
			// redraw.
			if ("SoundLevel".equals(evt.getPropertyName()) || "IsVoiceDetected".equals(evt.getPropertyName())) {
				invalidate();
			}
		}};
		
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			
			if (NCollectionChangedAction.ADD == event.getAction()) {
				
				// Reacts only when the changed collection belongs to the current voice; on ADD the
				// first new item replaces the tracked attributes and the listener moves with it.
				if (mVoice.equals(((NVoice.ObjectCollection) event.getSource()).getOwner())) {
					
					if (mAttributes != null) {
						mAttributes.removePropertyChangeListener(attributesPropertyChanged);
					}
					mAttributes = (NSAttributes) event.getNewItems().get(0);
					mAttributes.addPropertyChangeListener(attributesPropertyChanged);
				}
			} else if (NCollectionChangedAction.REMOVE == event.getAction()) {
				
				// Any removal drops the tracked attributes, whichever item was removed, and the
				// view falls back to its empty state.
				if (mVoice.equals(((NVoice.ObjectCollection) event.getSource()).getOwner()) && mAttributes != null) {
					
					mAttributes.removePropertyChangeListener(attributesPropertyChanged);
					mAttributes = null;
				}
			}
		}};

	// ===========================================================
    // Constructors
    // ===========================================================
	public NVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}

	public NVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public NVoiceView(Context context) {
		super(context);
		initComponents();
	}

	private void initComponents() {

		// LinearLayout skips onDraw by default; clearing this flag is what lets invalidate refresh
		// the labels.
		setWillNotDraw(false);
		
		tfStatus = new TextView(getContext());
		tfStatus.setText("Status");
		tfStatus.setTextSize(20);
		tfStatus.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tfVoiceActivity = new TextView(getContext());
		tfVoiceActivity.setText("Voice activity");
		tfVoiceActivity.setTextSize(20);
		tfVoiceActivity.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tfSoundLevel = new TextView(getContext());
		tfSoundLevel.setText("Sound level");
		tfSoundLevel.setTextSize(20);
		tfSoundLevel.setGravity(Gravity.CENTER_HORIZONTAL);
				
		// Default horizontal style with its default maximum of 100, matching the percentage
		// computed in onDraw; its height of 50 is in pixels.
		pbSoundLevel = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		pbSoundLevel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 50));
		
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);
		addView(tfStatus);
		addView(tfVoiceActivity);
		addView(tfSoundLevel);
		addView(pbSoundLevel);
	}

	private void subscribeToVoiceEvents() {
		
		if (mVoice != null) {
			
			mVoice.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			mVoice.addPropertyChangeListener(voicePropertyChanged);
			
			// Starts tracking the first existing object so values show without waiting for an ADD
			// event.
			if (mVoice.getObjects().size() > 0) {
				mAttributes = mVoice.getObjects().get(0);
				mAttributes.addPropertyChangeListener(attributesPropertyChanged);
			}
		}
	}
	
	/**
	 * Detaches from the voice and from the tracked attributes separately, so the attributes are
	 * released even when the voice is null.
	 */
	private void unsubscribeFromVoiceEvents() {
		
		if (mVoice != null) {
			
			mVoice.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			mVoice.removePropertyChangeListener(voicePropertyChanged);
		}
		
		if (mAttributes != null) {
			
			mAttributes.removePropertyChangeListener(attributesPropertyChanged);
			mAttributes = null;
		}
	}
	
	// ===========================================================
    // Getters and Setters
    // ===========================================================
	public NVoice getVoice() {
		
		return mVoice;
	}
	
	public void setVoice(NVoice voice) {
		
		// Compared by reference, so setting the same voice again neither resubscribes nor redraws.
		if (mVoice != voice) {
			
			unsubscribeFromVoiceEvents();
			mVoice = voice;
			subscribeToVoiceEvents();
			invalidate();
		}
	}
	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
	@Override
	protected void onDraw(Canvas canvas) {
	
		super.onDraw(canvas);
		
		if (mVoice != null) {
			tfStatus.setText(String.format("Status: %s", mVoice.getStatus()));
		} else {
			tfStatus.setText("Status: None");
		}
		
		if (mAttributes != null) {
			tfVoiceActivity.setText(String.format("Voice detected: %s", mAttributes.isVoiceDetected() ? "Yes" : "No"));
			// The sound level is clamped to 0..1 and shown as a whole percent: 0.374 gives 37, 1.5
			// gives 100 and −0.2 gives 0.
			double value = Math.min(Math.max(0.0, mAttributes.getSoundLevel()), 1);
			pbSoundLevel.setProgress((int) (value * 100));
		} else {
			tfVoiceActivity.setText("Voice detected: No");
			pbSoundLevel.setProgress(0);
		}
	}
}
