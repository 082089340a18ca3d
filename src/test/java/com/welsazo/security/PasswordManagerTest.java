/*
 * Checks that the PasswordManager singleton's encrypt returns the lowercase SHA-1 hex digest of
 * its input.
 */
package com.welsazo.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordManagerTest {

	@Test
	public void encryptGivesTheSha1HexOfItsInput() throws Exception {
		assertEquals("a9d6c8324dd7c13bf798e82164c14c0bfe27f39f", PasswordManager.getInstance().encrypt("abc"));
	}
}
