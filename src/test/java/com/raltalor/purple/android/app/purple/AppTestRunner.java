package com.raltalor.purple.android.app.purple;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the CSS parser (cssparser) loaded beside the SAC API it implements.
 * Robolectric loads no org.w3c class in its sandbox, so SAC's ParserFactory, outside it, made
 * cssparser's parser a second time outside the sandbox; the sandbox's cssparser did not take that
 * copy for its own (its media list came back null, and every style sheet ended on an empty stack).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(final FrameworkMethod method) {
        // the class named too: Robolectric tells its sandboxes apart by it (not by the package), so
        // these tests get a sandbox of their own and no other runner's, whose cssparser is inside
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("com.steadystate.css.")
                .doNotAcquireClass("com.steadystate.css.parser.CSSOMParser").build();
    }
}
