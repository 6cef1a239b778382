/*
 * Robolectric shadows: the tab ones add no methods, so the framework's own code runs, and one more
 * replaces a single sandbox check.
 */
package com.renrorio.catering;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: Android's own TabActivity, TabHost and LocalActivityManager run under Robolectric. */
public class TabShadows {
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * isInAndroidSdk false lets Robolectric bind this shadow by class name without the class in
	 * the SDK jar; returning false means no intent is ever treated as a sandbox activity intent.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthorityShadow {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
