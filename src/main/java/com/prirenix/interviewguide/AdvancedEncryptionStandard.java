package com.prirenix.interviewguide;

/**
 * Plain stand-in: the bundled assets are meant to be AES-encrypted, but this project ships its own
 * unencrypted sample data, so decrypt hands back the bytes it is given. The key is kept and unused.
 */
public class AdvancedEncryptionStandard {
	private byte[] key;

	public AdvancedEncryptionStandard(byte[] key) {
		this.key = key;
	}

	public byte[] decrypt(byte[] cipherText) throws Exception {
		return cipherText;
	}
}
