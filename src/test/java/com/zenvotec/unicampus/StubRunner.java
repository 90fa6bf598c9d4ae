package com.zenvotec.unicampus;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric with the stand-in school server (stubs/server) running in this JVM. The server's
 * classes stay outside Robolectric's sandbox, so every test sees the one server and its data.
 * So do httpclient's: the sandbox would otherwise mix in android-all's old org.apache.http ones.
 */
public class StubRunner extends RobolectricTestRunner
{
	public StubRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
		try
		{
			StubServer.start();
		}
		catch (Exception e)
		{
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver")
				.doNotAcquirePackage("org.apache.http")
				.build();
	}
}
