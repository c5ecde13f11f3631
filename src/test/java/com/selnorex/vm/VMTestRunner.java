package com.selnorex.vm;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's sandbox never loads javax.* classes itself, so the runtime's own javax.microedition
 * and javax.wireless API would load outside it, next to a second, empty VM. This runner has the
 * sandbox load them too. Every test that runs the VM, the activity or the game uses it.
 */
public class VMTestRunner extends RobolectricTestRunner {

	public VMTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The builder copies the default configuration. A new one is built from its fields, in the
		// constructor's order, only so that shouldAcquire can be overridden.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// This is a prefix match, so other javax packages still follow the default rule.
				return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.")
						|| super.shouldAcquire(name);
			}
		};
	}
}
