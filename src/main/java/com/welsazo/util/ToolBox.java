package com.welsazo.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * General purpose helpers.
 */
public class ToolBox {

	/**
	 * Reads the whole content of a file.
	 *
	 * @param fileName the name of the file to read
	 * @return the bytes of the file
	 * @throws IOException if the file can't be read
	 */
	public static byte[] readBytesFromFile(String fileName) throws IOException {
		return Files.readAllBytes(Paths.get(fileName));
	}
}
