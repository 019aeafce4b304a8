// Part of the API server replacement: the key pair of its https listener (the app fetches chapter
// files over https only). Made once per run by the JDK's own keytool: self-signed for CN=127.0.0.1
// with SAN ip:127.0.0.1, valid one day, in a temp PKCS12 file. The same context trusts only that
// certificate, so the app's https calls trust the listener once startForApp makes it the default.
package com.calnelor.app.ojiasns.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class ServerTls {

    private static SSLContext context;

    static synchronized SSLContext context() throws IOException {
        if (context == null) {
            try {
                context = make();
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return context;
    }

    private static SSLContext make() throws IOException, GeneralSecurityException, InterruptedException {
        File file = File.createTempFile("server", ".p12");
        file.delete();
        file.deleteOnExit();
        char[] password = UUID.randomUUID().toString().toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(password)).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        // the first provider's TLS: under Robolectric that is Conscrypt, as on Android (the JDK's own
        // TLS fails to start while Conscrypt is first)
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }
}
