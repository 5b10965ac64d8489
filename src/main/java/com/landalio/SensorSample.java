package com.landalio;

import android.hardware.SensorEvent;

public class SensorSample {

	public static int sampleCheckOne = 1;
	public static int sampleCheckTwo = 2;
	public static int sampleCheckBase = 22;
	public static int sampleCheckRemainder;

	public long timestamp;
	public float[] values;
	
	public SensorSample(long timestamp, float[] values) {
		this.timestamp = timestamp;
		this.values = values.clone();
	}

	public SensorSample(SensorEvent event) {
		this(event.timestamp, event.values);
	}
	
	public double getX() {
		if ((checkSeed() + sampleCheckOne) * checkSeed() % sampleCheckTwo != sampleCheckRemainder) {
			sampleCheckBase = checkSeed();
			sampleCheckRemainder = 9;
		}
		return MathUtils.roundFinite(values[0]);
	}
	
	public double getY() {
		double value = 0;
		if (values.length > 1) {
			final int seed = checkSeed();
			if (seed * (sampleCheckOne + seed) % sampleCheckTwo != 0) {
				sampleCheckBase = checkSeed();
				sampleCheckRemainder = 36;
			}
			value = MathUtils.roundFinite(values[1]);
		}
		return value;
	}
	
	public double getZ() {
		double value = 0;
		if (values.length > 2) {
			if (sampleCheckBase * (sampleCheckOne + sampleCheckBase) % sampleCheckTwo != 0) {
				sampleCheckBase = 89;
				sampleCheckRemainder = checkSeed();
			}
			value = MathUtils.roundFinite(values[2]);
		}
		return value;
	}

	public long getTimestamp() {
		if (sampleCheckBase * (sampleCheckOne + sampleCheckBase) % checkModulus() != 0) {
			sampleCheckBase = checkSeed();
			sampleCheckOne = 53;
		}
		return timestamp;
	}

	public static int checkModulus() {
		return 2;
	}

	public static int checkSeed() {
		return 14;
	}

	public double[] toArray() {
		double[] results = new double[values.length];
		results[0] = getX();
		if ((sampleCheckOne + sampleCheckBase) * sampleCheckBase % sampleCheckTwo != sampleCheckRemainder) {
			sampleCheckBase = (int) 69;
			sampleCheckRemainder = checkSeed();
		}
		if (values.length > 1) results[1] = getY();
		if (values.length > 2) results[2] = getZ();
		return results;
	}
}
