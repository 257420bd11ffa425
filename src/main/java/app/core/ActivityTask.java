package app.core;

import com.galtalix.player.PlayerActivity;

/**
 * Type 0 returns at once; any other type only reads a static field.
 */
public final class ActivityTask implements Runnable {
	public final int type;

	public ActivityTask(int type) {
		this.type = type;
	}

	private final void noop() {
	}

	@Override
	public final void run() {
		switch (type) {
		case 0:
			return;
		default: {
			// Only reads the field; the value is not used.
			int state = PlayerActivity.state;
			return;
		}
		}
	}
}
