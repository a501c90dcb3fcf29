// Stand-in for the vote listener library (not served by any registry): makes the RSA key pair.
package com.vexsoftware.votifier.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

public class RSAKeygen {
    public static KeyPair generate(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        return generator.generateKeyPair();
    }
}
