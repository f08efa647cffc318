package com.dalsavel.tsm.pds.dev;

import java.security.KeyStore;
import java.security.Security;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the project.
 *
 * <p>android-all 15 still holds 22 old org.apache.http classes (conn.ssl.SSLSocketFactory,
 * conn.scheme.*, params.*), and Robolectric's sandbox takes a class from android-all before the
 * class path. httpclient 4.5.14 would then run with Android's SSLSocketFactory, which does not
 * implement SchemeSocketFactory: every https request fails with IncompatibleClassChangeError.
 * Leaving org.apache.http to the normal class loader (httpclient before android-all in the pom)
 * gives one consistent httpclient 4.5.14 + httpcore 4.4.16.
 *
 * <p>Android's default key store type is BKS (bouncycastle); the JVM's PKCS12 hides a stored
 * certificate when the store is loaded without its password, as GetSignerCertInfo does.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        // the JVM's trust store keeps the JVM's type
        System.setProperty("javax.net.ssl.trustStoreType", System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
        Security.setProperty("keystore.type", "BKS");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
