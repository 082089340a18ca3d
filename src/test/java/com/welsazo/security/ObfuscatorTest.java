package com.welsazo.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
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
		// The key file sits under the rule's root, so the rule deletes it after each test, and
		// generateKey writes it before setKeyLocation names it.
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

	@Test
	public void streamsAreReadToTheirEnd() throws Exception {
		ByteArrayOutputStream crypted = new ByteArrayOutputStream();
		// SequenceInputStream hands over "uno, " and "dos" from separate sources, so a single read
		// can stop early; "uno, dos" only comes back if encrypt reads to end of stream.
		obfuscator.encrypt(new SequenceInputStream(new ByteArrayInputStream("uno, ".getBytes()), new ByteArrayInputStream("dos".getBytes())), crypted);
		byte[] c = crypted.toByteArray();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// The cipher bytes are split after byte 9 for the same reason on the decrypt side.
		obfuscator.decrypt(new SequenceInputStream(new ByteArrayInputStream(c, 0, 9), new ByteArrayInputStream(c, 9, c.length - 9)), plain);
		assertEquals("uno, dos", plain.toString());
	}

	@Test
	public void concurrentDecryptionsCheckTheirOwnMD5() throws Exception {
		final String[] crypted = { obfuscator.encrypt("primer mensaje"), obfuscator.encrypt("segundo mensaje, otro") };
		final Exception[] failure = new Exception[1];
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final String message = crypted[t % 2];
			threads[t] = new Thread(() -> {
				try {
					for (int i = 0; i < 3000; i++) obfuscator.decrypt(message);
				} catch (Exception e) {
					// The lambda can't assign a local variable, so failures go into an array slot,
					// and a later failure overwrites an earlier one.
					failure[0] = e;
				}
			});
			threads[t].start();
		}
		// Joining every thread before the assertion makes their writes to failure visible here.
		for (Thread thread : threads) thread.join();
		assertEquals(null, failure[0]);
	}
}
