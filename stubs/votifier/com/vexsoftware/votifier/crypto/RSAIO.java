// Stand-in for the vote listener library (not served by any registry): rsa/public.key and
// rsa/private.key hold the Base64 of the X.509 and PKCS#8 encodings.
package com.vexsoftware.votifier.crypto;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class RSAIO {
    public static void save(File directory, KeyPair keyPair) throws Exception {
        Files.writeString(new File(directory, "public.key").toPath(), Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        Files.writeString(new File(directory, "private.key").toPath(), Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
    }

    public static KeyPair load(File directory) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        byte[] publicKey = Base64.getDecoder().decode(Files.readString(new File(directory, "public.key").toPath()).trim());
        byte[] privateKey = Base64.getDecoder().decode(Files.readString(new File(directory, "private.key").toPath()).trim());
        return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(publicKey)), factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
    }
}
