/*
 * Runs ResourceIds.initResources under Robolectric. It then reads every public int field of four
 * resource holder classes and of all nested classes of ResourceIds, Res and ResFactory, collecting
 * the ones still 0.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ResourceIds.initResources(context);
	}

	/** Every name the SDK code uses must be a packaged resource of the holder's type. */
	@Test
	public void initResourcesFindsEveryNameTheSdkUses() throws Exception {
		List<Class<?>> holders = new ArrayList<Class<?>>(Arrays.asList(IdRes.class, LayoutIds.class,
				ResString.class, DrawableIds.class));
		for (Class<?> c : new Class<?>[] {ResourceIds.class, Res.class, ResFactory.class})
			holders.addAll(Arrays.asList(c.getDeclaredClasses()));
		List<String> missing = new ArrayList<String>();
		for (Class<?> holder : holders) {
			for (Field f : holder.getFields()) {
				// getInt(null) reads a static field; an instance field or a non-int field would
				// throw here. A 0 is recorded as holder.field.
				if (f.getInt(null) == 0)
					missing.add(holder.getSimpleName() + "." + f.getName());
			}
		}
		// Comparing with an empty list makes a failure print every missing name at once instead of
		// stopping at the first.
		assertEquals(new ArrayList<String>(), missing);
	}
}
