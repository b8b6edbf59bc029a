// Stand-in for the Minecraft client's net.minecraft.util.debugchart.LocalSampleLogger: recent samples, oldest first.
package net.minecraft.util.debugchart;

import java.util.ArrayList;
import java.util.List;

public class LocalSampleLogger {
	private final List<Long> samples = new ArrayList<>();

	public void logSample(long sample) {
		this.samples.add(sample);
	}

	public int size() {
		return this.samples.size();
	}

	public long get(int index) {
		return this.samples.get(index);
	}
}
