/*
 * Lets the app's tab screens run under Robolectric with the framework's own TabHost, TabActivity
 * and ActivityGroup code. The empty shadows declare no @Implementation, so calls on those classes
 * reach the real code. RealParentActivity makes getParent return the real parent field, so a tab's
 * child activity sees the group that started it, and its subclasses carry that override along.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric fakes TabActivity and TabHost; these shadows replace its fakes with nothing, so the
 * framework's own tab code runs and starts each tab's child activity.
 */
public class TabShadows {

	/**
	 * Every shadow in this class, for installing them as one set.
	 */
	public static final Class<?>[] ALL = { RealTabHost.class, RealTabSpec.class, RealActivityGroup.class,
			RealTabActivity.class, RealParentActivity.class, NoSandboxAuthority.class };

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// mParent is the private field Activity sets for an embedded child, and it stays null
			// for a top-level activity.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/**
	 * isInAndroidSdk = false lets Robolectric shadow a class that its SDK jar does not contain.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
