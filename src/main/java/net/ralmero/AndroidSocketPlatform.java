/*
 * Supplies OkHttp with Android-specific TLS behaviour. The constructor builds a list of socket
 * adapters in priority order and keeps only those that report support: the built-in Android 10
 * adapter on API 29 and up, then deferred adapters for the Play provider, Conscrypt and
 * BouncyCastle. configureTlsExtensions and getSelectedProtocol each hand the socket to the first
 * adapter in that list that matches it. Certificate chains are cleaned with Android's
 * X509TrustManagerExtensions when they can wrap the trust manager, and cleartext permission comes
 * from the system network security policy.
 */
package net.ralmero;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import okhttp3.internal.tls.CertificateChainCleaner;

import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.platform.android.AndroidSocketAdapter;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.BasicCertificateChainCleaner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;

public final class AndroidSocketPlatform extends Platform {
    public static final Companion companion = new Companion();
    public static final boolean platformSupported;
    public final ArrayList socketProviders;

    public static final class Companion {
    }

    static {
        // Computed once when the class loads; true only on Android at API level 29 (Q) or higher.
        platformSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public AndroidSocketPlatform() {
        SocketAdapter[] adapters = new SocketAdapter[4];
        // Null below API 29; the loop below drops null entries.
        adapters[0] = (Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? new Android10SocketAdapter() : null;
        adapters[1] = new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory());
        adapters[2] = new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory());
        adapters[3] = new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory());
        ArrayList candidates = new ArrayList();
        // The list order is also the later lookup order, so an earlier adapter wins when several
        // match the same socket.
        for (int i = 0; i < 4; i++) {
            SocketAdapter candidate = adapters[i];
            if (candidate != null) {
                candidates.add(candidate);
            }
        }
        ArrayList supported = new ArrayList();
        Iterator it = candidates.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // isSupported is checked only here; the list does not change afterwards.
            if (((SocketAdapter) next).isSupported()) {
                supported.add(next);
            }
        }
        this.socketProviders = supported;
    }

    @Override
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        CertificateChainCleaner chainCleaner = null;
        X509TrustManagerExtensions extensions = null;
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
            // trust manager not supported by the extensions; fall back below
        }
        // The Android cleaner is used when the extensions could be built. Otherwise a
        // BasicCertificateChainCleaner built from the trust manager's root index takes its place.
        if (extensions != null) {
            chainCleaner = new AndroidCertificateChainCleaner(trustManager, extensions);
        }
        return chainCleaner != null ? chainCleaner : new BasicCertificateChainCleaner(buildTrustRootIndex(trustManager));
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        Object next;
        Iterator it = this.socketProviders.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) next;
        // When no adapter matches, this platform sets no TLS extensions on the socket.
        if (socketAdapter != null) {
            socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        Object next;
        Iterator it = this.socketProviders.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) next;
        // The method gives null when no adapter matches the socket.
        if (socketAdapter != null) {
            return socketAdapter.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted(String hostname) {
        // The system policy is asked per host, so per-domain cleartext rules apply.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
