package talent.common.service;

import talent.common.tools.MyPrefs_;

/**
 * Subclass of PollingService that sets its preferences. Start this class, not PollingService.
 */
public final class PollingService_
	extends PollingService
{

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}

	private void init_() {
		prefers = new MyPrefs_(this);
	}
}
