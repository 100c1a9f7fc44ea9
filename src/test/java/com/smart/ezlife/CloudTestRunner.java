package com.smart.ezlife;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stand-in cloud (package standin.cloud) left to the plain JVM: the app runs in the sandbox,
 * the cloud beside it as a server would, and both keep one copy of the cloud's state.
 */
public class CloudTestRunner extends RobolectricTestRunner {

    public CloudTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.cloud")
                .build();
    }
}
