/*
 * Timer task that fakes a loading percentage and posts it to the activity's progressHandler. Until
 * finished is set, progress follows a parabola over the tick count. accelerate, called from
 * outside or at tick 600, switches to fixed steps. After those steps it posts the hide message and
 * cancels itself.
 */
package com.prirara;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

	final VfnapcNativeActivity activity;

	int tickCount = 0;
	boolean finished = false;
	int durationFactor = 3;
	int progress = 0;
	int step = 0;

	ProgressTimerTask(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	void accelerate() {
		this.finished = true;
		if (this.progress < 98) {
			// For example, progress 40 gives step 12, and five steps reach 100. At 96 or 97 the
			// division gives 0, so step is raised to 1.
			this.step = (100 - this.progress) / 5;
			if (step == 0) {
				step = 1;
			}
		}
	}

	/**
	 * step is not cleared here; accelerate recomputes it before the stepping branch uses it.
	 */
	void reset(int durationFactor) {
		this.tickCount = 0;
		this.durationFactor = durationFactor;
		this.finished = false;
		this.progress = 0;
	}

	@Override
	public void run() {
		if (!this.finished) {
			tickCount++;
			if (tickCount == 600) {
				this.accelerate();
			} else if (this.progress < 98 && this.tickCount < this.durationFactor * 20 - 1) {
				// parabola that peaks at 100% after durationFactor * 20 ticks
				float quadratic = 1.0f / (durationFactor * 2 * durationFactor * 2);
				// With durationFactor 3: quadratic = 1/36, linear = 10/3, so tick 30 gives 75%.
				float linear = 10.0f / durationFactor;
				this.progress = (int) (quadratic * (-1f * tickCount * tickCount) + linear * tickCount);
				activity.progressHandler.obtainMessage(0, progress).sendToTarget();
			}
		} else {
			this.progress += step;
			if (progress >= 98) {
				// Values of 98 or more are snapped to 100 before the final update is posted.
				this.progress = 100;
				activity.progressHandler.obtainMessage(1).sendToTarget();
				this.cancel();
			}
			activity.progressHandler.obtainMessage(0, progress).sendToTarget();
		}
	}

}
