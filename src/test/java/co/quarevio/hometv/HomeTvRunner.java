/*
 * Adjusts Robolectric's per-test class loader so that the stub server and the SQLite driver load
 * outside the sandbox and are shared by all tests, while each test method gets its own sandbox.
 */
package co.quarevio.hometv;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps the server stand-in and its SQLite driver out of Robolectric's sandbox (one server for all tests),
 * and gives each test a sandbox of its own, so that the app's static state starts afresh as in a new process.
 */
public class HomeTvRunner extends RobolectricTestRunner {

    public HomeTvRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Excluding a class name unique to each test method makes every test's configuration
        // differ, so Robolectric builds a fresh sandbox for each test instead of reusing one.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("org.sqlite")
                .doNotAcquireClass("sandbox.of." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
