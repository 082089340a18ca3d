/*
 * Tests Util's static helpers: the console main, encrypt and decrypt through the key set by
 * setSharedSecret, getPlainInputStream, calculateSHA1 on a file, and reading a key object from
 * file URLs, jar URLs and split streams. The shared secret is static state, so tearDown clears it
 * after every test, and runMain swaps the standard streams only for the length of one call.
 */
package com.welsazo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Without this reset, a key left by one test would stop the next test from getting "No
		// SecretKey found".
		Util.setSharedSecret(null);
	}

	/**
	 * Feeds input to main as UTF-8 on System.in and returns what it printed, decoded as UTF-8; the
	 * finally block restores both streams even if main throws.
	 */
	private static String runMain(String input) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Util.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void mainEncryptsThenDecryptsWithTheDefaultKey() throws Exception {
		// "E" chooses encryption and the next line is the data; the cipher text is whatever
		// follows the label, trimmed of the line break.
		String printed = runMain("E\nhola mundo\n");
		int at = printed.indexOf("Dato encriptado:");
		assertTrue(printed, at >= 0);
		String crypted = printed.substring(at + "Dato encriptado:".length()).trim();

		assertTrue(runMain("D\n" + crypted + "\n").contains("Dato desencriptado:hola mundo"));
		// An empty operation line gets the invalid-operation message.
		assertTrue(runMain("\n").contains("Ingrese una operación válida!!!"));
	}

	@Test
	public void encryptAndDecryptUseTheSharedSecret() throws Exception {
		try {
			Util.encrypt("texto");
			fail("encrypted with no shared secret");
		} catch (ObfuscatorException e) {
			assertEquals("No SecretKey found", e.getMessage());
		}
		Util.setSharedSecret(KeyGenerator.getInstance("DES").generateKey());
		assertEquals("texto", Util.decrypt(Util.encrypt("texto")));
	}

	@Test
	public void plainInputStreamDecryptsEncryptedStreamsAndPassesPlainOnes() throws Exception {
		Util.setSharedSecret(KeyGenerator.getInstance("DES").generateKey());
		byte[] crypted = Util.encrypt("contenido secreto").getBytes();
		InputStream decrypted = Util.getPlainInputStream(new ByteArrayInputStream(crypted));
		assertEquals("contenido secreto", new String(decrypted.readAllBytes()));
		// Splitting after byte 9 checks that detection and decryption survive short reads.
		InputStream split = new SequenceInputStream(new ByteArrayInputStream(crypted, 0, 9), new ByteArrayInputStream(crypted, 9, crypted.length - 9));
		assertEquals("contenido secreto", new String(Util.getPlainInputStream(split).readAllBytes()));

		// Input that encrypt did not produce comes back unchanged.
		InputStream plain = Util.getPlainInputStream(new ByteArrayInputStream("texto plano".getBytes()));
		assertEquals("texto plano", new String(plain.readAllBytes()));
	}

	@Test
	public void calculateSHA1OfAFileHashesItsBytes() throws Exception {
		File file = tmp.newFile("abc.txt");
		Files.write(file.toPath(), "abc".getBytes());
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Util.calculateSHA1(file));
	}

	@Test
	public void readObjectFormURLReadsAKeyFile() throws Exception {
		// The folder name has spaces, so toURI escapes them and readObjectFormURL must handle an
		// escaped path.
		String keyFile = new File(tmp.newFolder("claves de prueba"), "des.key").getPath();
		new DESKeyGenerator().generateKey(keyFile);
		Obfuscator writer = new Obfuscator();
		writer.setKeyLocation(keyFile);
		String crypted = writer.encrypt("mensaje");

		SecretKey key = (SecretKey) Util.readObjectFormURL(new File(keyFile).toURI().toURL());
		Obfuscator reader = new Obfuscator();
		// Decrypting what writer encrypted proves that the key read back is the same key.
		reader.setSecretKey(key);
		assertEquals("mensaje", reader.decrypt(crypted));

		byte[] b64 = Files.readAllBytes(new File(keyFile).toPath());
		File jar = tmp.newFile("claves.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("des.key"));
			zip.write(b64);
		}
		// The "jar:...!/des.key" URL addresses the entry inside the archive, whose bytes are the
		// key file's own bytes.
		assertEquals(key, Util.readObjectFormURL(new URL("jar:" + jar.toURI() + "!/des.key")));
		assertEquals(key, Util.readObjectFormB64InputStream(new SequenceInputStream(new ByteArrayInputStream(b64, 0, 9), new ByteArrayInputStream(b64, 9, b64.length - 9))));
	}
}
