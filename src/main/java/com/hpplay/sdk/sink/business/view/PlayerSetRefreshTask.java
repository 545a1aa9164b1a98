/*
 * Runnable that refreshes the given PlayerSetFragment whenever it runs, for example when posted.
 */
package com.hpplay.sdk.sink.business.view;

class PlayerSetRefreshTask implements Runnable {
	final PlayerSetFragment fragment;

	PlayerSetRefreshTask(PlayerSetFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refresh();
	}
}
