/*
 * Holds four nested shadow classes that override nothing. Each @Implements names the framework
 * class it covers. Tabs extends Group, so TabActivity also gets the flag change made when Group is
 * initialized.
 */
package com.yt.pcdd_android;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets MainActivity's tabs start their screens under Robolectric: these empty shadows take the place of Robolectric's
 * own TabHost, TabSpec, ActivityGroup and TabActivity shadows (which only record tab intents), so the framework's real
 * code runs (registered in robolectric.properties). SDK 35's activity launch also asks the package manager about SDK
 * sandboxes, which Robolectric can't answer: that flag is turned off.
 */
public class TabShadows {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
		static {
			// This static block runs once, when the Group class is initialized, which also happens
			// when Tabs is first loaded.
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			// Replacing the static FEATURE_FLAGS field makes Flags answer from the fake, whose
			// sandbox flag is false.
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		}
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}
}
