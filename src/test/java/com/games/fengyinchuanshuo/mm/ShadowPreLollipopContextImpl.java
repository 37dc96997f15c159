package com.games.fengyinchuanshuo.mm;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host set-up: Android refuses implicit service intents only from targetSdkVersion 21 on, and the
 * game's manifest targets an older release, whose rule this applies.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPreLollipopContextImpl extends ShadowContextImpl {

	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
