package net.ralmero;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.fragment.app.v_2;

import adapter.ExtendedAdapterFactory;
import adapter.ExtensionsChainCleaner;
import adapter.FallbackAdapterFactory;
import adapter.LazySocketAdapter;
import adapter.ModernSocketAdapter;
import adapter.SocketAdapter;
import adapter.StandardAdapterFactory;

import cleaner.BasicChainCleaner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import protocol.Protocol;

public final class AndroidSocketPlatform extends TlsPlatform {
    public static final Companion companion = new Companion();
    public static final boolean platformSupported;
    public final ArrayList socketProviders;

    public static final class Companion {
    }

    static {
        // True only on Android at API 29 or later.
        platformSupported = TlsPlatform.Host.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }

    public AndroidSocketPlatform() {
        SocketAdapter[] adapters = new SocketAdapter[4];
        // Only added on API 29 or later. Order matters, because configureTls and
        // getSelectedProtocol use the first adapter that matches.
        adapters[0] = (TlsPlatform.Host.isAndroid() && Build.VERSION.SDK_INT >= 29) ? new ModernSocketAdapter() : null;
        adapters[1] = new LazySocketAdapter(StandardAdapterFactory.factory);
        adapters[2] = new LazySocketAdapter(ExtendedAdapterFactory.factory);
        adapters[3] = new LazySocketAdapter(FallbackAdapterFactory.factory);
        ArrayList candidates = new ArrayList();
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
            if (((SocketAdapter) next).isSupported()) {
                supported.add(next);
            }
        }
        // Unsupported adapters are dropped once, at construction, and the order of the rest is
        // kept.
        this.socketProviders = supported;
    }

    @Override
    public final v_2 buildChainCleaner(X509TrustManager trustManager) {
        v_2 chainCleaner = null;
        X509TrustManagerExtensions extensions = null;
        try {
            // X509TrustManagerExtensions throws IllegalArgumentException for a trust manager it
            // cannot handle. extensions then stays null and the basic cleaner is used.
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
            // trust manager not supported by the extensions; fall back below
        }
        if (extensions != null) {
            chainCleaner = new ExtensionsChainCleaner(trustManager, extensions);
        }
        // The fallback builds its cleaner from the trust manager's root index.
        return chainCleaner != null ? chainCleaner : new BasicChainCleaner(buildTrustRootIndex(trustManager));
    }

    @Override
    public final void configureTls(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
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
        // When no adapter matches the socket, it is left unconfigured and no error is raised.
        if (socketAdapter != null) {
            socketAdapter.configureTls(sslSocket, hostname, protocols);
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
        if (socketAdapter != null) {
            return socketAdapter.getSelectedProtocol(sslSocket);
        }
        // Null means no adapter matched the socket.
        return null;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted(String hostname) {
        // The per-host overload of this method requires API 24 or later.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
