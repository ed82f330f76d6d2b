package com.valvalio.appclient.activity.maintenance;

import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;

import org.robolectric.Robolectric;

/** The maintenance screens' starting point and static flags. */
final class Screens {

	private Screens() {
	}

	/** The maintenance menu the way a clerk reaches it after login. */
	static M_MainMenuActivity menu() {
		return Robolectric.buildActivity(M_MainMenuActivity.class).setup().get();
	}

	/** The static flags the maintenance screens set: back to the plain app for the next test. */
	static void reset() {
		JSONWadeActivity.isGongFang = false;
		ApplicationGlobal.isFinishing = false;
	}
}
