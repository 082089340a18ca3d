package com.welsazo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObfuscatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Obfuscator obfuscator;

	@Before
	public void setUp() throws Exception {
		String key = new File(tmp.getRoot(), "des.key").getPath();
		new DESKeyGenerator().generateKey(key);
		obfuscator = new Obfuscator();
		obfuscator.setKeyLocation(key);
	}

	@Test
	public void generatedKeyFileEncryptsAndDecryptsAString() throws Exception {
		String crypted = obfuscator.encrypt("secreto");
		assertEquals("secreto", obfuscator.decrypt(crypted));
	}

	@Test
	public void nonAsciiTextRoundTripsInUtf8() throws Exception {
		String text = "Año, canción y señal: ü ß €";
		assertEquals(text, obfuscator.decrypt(obfuscator.encrypt(text, "UTF-8")));
	}

	@Test
	public void alteredCipherTextIsRefused() throws Exception {
		char[] crypted = obfuscator.encrypt("dato a proteger").toCharArray();
		crypted[10] = crypted[10] == 'A' ? 'B' : 'A';
		try {
			obfuscator.decrypt(new String(crypted));
			fail("an altered cipher text was accepted");
		} catch (ObfuscatorException expected) {
		}
	}

	@Test
	public void fileRoundTripsByteForByte() throws Exception {
		byte[] content = "primera línea\nsegunda línea: ñandú\ntercera\n".getBytes(StandardCharsets.UTF_8);
		File plain = tmp.newFile("plain.txt");
		File crypted = new File(tmp.getRoot(), "plain.enc");
		File decrypted = new File(tmp.getRoot(), "plain.dec");
		Files.write(plain.toPath(), content);

		obfuscator.encrypt(plain, crypted);
		obfuscator.decrypt(crypted, decrypted);

		assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
	}
}
