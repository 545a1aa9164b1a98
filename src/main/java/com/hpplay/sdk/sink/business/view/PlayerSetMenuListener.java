/*
 * Translates events from the player settings menu into calls on the owning PlayerSetFragment.
 * Clicks on items 200 and 201 open a harass submenu with codes 100 and 101, while change events
 * apply the chosen value, mostly close the menu, and record a label to toast. The value arrives as
 * text and is parsed per item: every item that parses it expects an integer except 101, which
 * expects a float. After the switch, a non-empty label is put into a resource template and shown
 * as a toast.
 */
package com.hpplay.sdk.sink.business.view;

import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.widget.SinkToastUtil;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Locale;

class PlayerSetMenuListener implements MenuActionListener {
	/**
	 * Owning fragment; every action, listener and the toast context come from it.
	 */
	final PlayerSetFragment fragment;

	PlayerSetMenuListener(PlayerSetFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClickMenu(int menuItem) {
		// Only items 200, 201 and 303 react to a click; any other code does nothing.
		switch (menuItem) {
			case 200:
				fragment.openHarassMenu(100);
				break;
			case 201:
				fragment.openHarassMenu(101);
				break;
			case 303:
				fragment.closeMenu();
				break;
		}
	}

	@Override
	public void onChangedMenu(int menuItem, String label, String value) {
		// 只有部分菜单项需要在切换后弹出提示
		String result = "";
		switch (menuItem) {
			case 1:
				// Integer.valueOf throws NumberFormatException on a non-numeric value, and nothing
				// here catches it.
				fragment.setMirrorMode(Integer.valueOf(value));
				fragment.closeMenu();
				result = label;
				break;
			case 2:
				// Item 2 is the only mirror item whose value is passed on unparsed.
				fragment.applyChoice(value);
				fragment.closeMenu();
				result = label;
				break;
			case 3:
				fragment.setDonglePowerMode(Integer.valueOf(value));
				fragment.closeMenu();
				result = label;
				break;
			case 4:
				fragment.resetMirrorPlayer(Integer.valueOf(value));
				fragment.closeMenu();
				result = label;
				break;
			case 5:
				fragment.setPinShowType(Integer.valueOf(value));
				fragment.closeMenu();
				break;
			case 100: // 播放器内核
				// Choosing the type already stored clears the label, so no type change, listener
				// call, report or toast happens.
				if (Preference.getInstance().getPlayerType() != Integer.valueOf(value)) {
					fragment.setPlayerType(Integer.valueOf(value));
					if (fragment.playerTypeListener != null) {
						fragment.playerTypeListener.onChangePlayerType();
					}
					SinkDataReport.getInstance().reportPlayerTypeChange(Integer.valueOf(value));
				} else {
					label = "";
				}
				fragment.closeMenu();
				result = label;
				break;
			case 101: // 播放倍速
				PlayController control = UiSession.getInstance().getPlayController();
				SinkLog.i("PlayerSetFragment", "onChangedMenu MENU_PLAYER_RATE " + control);
				boolean success = false;
				PlayerView playerView;
				// Speed is applied only when a controller and its player view both exist;
				// otherwise success stays false and the failure text is chosen.
				if (control != null && (playerView = control.getPlayerView()) != null) {
					success = playerView.setSpeed(Float.valueOf(value));
				}
				// The rate is reported even when applying it failed.
				SinkDataReport.getInstance().reportPlayRate(value);
				fragment.closeMenu();
				// This item formats its own message with the label as the String.format argument
				// instead of using the shared placeholder replacement below.
				if (!TextUtils.isEmpty(label)) {
					String resource;
					if (success) {
						resource = Resource.getString("play_speed_change_succeeded");
					} else {
						resource = Resource.getString("play_speed_change_failed");
					}
					SinkToastUtil.showMessage(fragment.context,
							String.format(Locale.getDefault(), resource, label), Toast.LENGTH_SHORT);
				}
				break;
			case 102: // 解码方式
				if (fragment.playerTypeListener != null) {
					fragment.playerTypeListener.onChangeVideoDecoderType(Integer.valueOf(value));
				}
				fragment.closeMenu();
				result = label;
				break;
			case 103: // 渲染方式
				fragment.setSurfaceType(Integer.valueOf(value));
				if (fragment.playerTypeListener != null) {
					fragment.playerTypeListener.onChangeVideoSurfaceDecoderType();
				}
				fragment.closeMenu();
				result = label;
				break;
			case 300:
				fragment.setHdrDecodeMode(Integer.valueOf(value));
				fragment.closeMenu();
				break;
			case 200: // 云端拦截
				// The harass items store the mode under the submenu code and leave the menu open,
				// unlike the other change items.
				fragment.saveHarassMode(Integer.valueOf(value), 100);
				SinkDataReport.getInstance().reportCloudHarassChange(value);
				break;
			case 201: // 本地拦截
				fragment.saveHarassMode(Integer.valueOf(value), 101);
				SinkDataReport.getInstance().reportLocalHarassChange(value);
				break;
			case 302:
				fragment.setDonglePowerTime(Integer.valueOf(value));
				fragment.closeMenu();
				break;
		}
		if (!TextUtils.isEmpty(result)) {
			String texts;
			// Template choice: item 100 with value 0 uses toast_url_set_choice_2 and any other
			// value toast_url_set_choice; items 102 and 103 use toast_url_set_choice; items 1 to 4
			// use toast_mirror_set_choice.
			if (menuItem == 100) {
				texts = Integer.valueOf(value) == 0 ?
						Resource.getString("toast_url_set_choice_2")
						: Resource.getString("toast_url_set_choice");
			} else {
				if (menuItem == 103 || menuItem == 102) {
					texts = Resource.getString("toast_url_set_choice");
				} else {
					texts = Resource.getString("toast_mirror_set_choice");
				}
			}
			// A missing or empty template means no toast.
			if (texts == null || texts.isEmpty()) {
				return;
			}
			// The label replaces every _PLAYER_SET_CHOICE_ placeholder in the template.
			String msg = texts.replace("_PLAYER_SET_CHOICE_", result);
			SinkToastUtil.showMessage(fragment.context, msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCloseMenu() {
		fragment.closeMenu();
	}

}
