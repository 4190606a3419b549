package at.asit.cce.util;

import at.asit.cce.api.filedeletion.IDelete;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utils: file, stream, zip and string helpers used by API and GUI classes
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Empty tokens are skipped, e.g. "/A//B/" with "/" gives [A, B] and "/" gives [].
	 */
	public static Vector<String> convertStringToStringArray(String string, String seperator) {
		Vector<String> result = new Vector<String>();
		StringTokenizer tokenizer = new StringTokenizer(string, seperator);
		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}
		return result;
	}

	/**
	 * Joins the elements with the separator in between, e.g. [A, B] gives "A/B" and [] gives "".
	 */
	public static String convertStringArrayToString(Vector<String> strings, String seperator) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < strings.size(); i++) {
			if (i > 0)
				result.append(seperator);
			result.append(strings.get(i));
		}
		return result.toString();
	}

	/**
	 * Copies source over target, replacing target's content.
	 */
	public static void copyFiles(File source, File target) throws IOException {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			dumpInputOutputStream(in, out);
		}
	}

	/**
	 * Copies everything up to the end of the input. Neither stream is closed.
	 */
	public static void dumpInputOutputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	public static String gedRidOfGermanCharacters(String text) {
		return text.replace("\u00e4", "ae").replace("\u00f6", "oe").replace("\u00fc", "ue")
				.replace("\u00c4", "Ae").replace("\u00d6", "Oe").replace("\u00dc", "Ue")
				.replace("\u00df", "ss");
	}

	/**
	 * Digest of the file content with the given algorithm (e.g. "SHA1"), null on any error.
	 */
	public static byte[] getDigest(File file, String algorithm) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			dumpInputOutputStream(new DigestInputStream(in, digest), OutputStream.nullOutputStream());
			return digest.digest();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * All regular files below the directory that the filter accepts; a null filter accepts all.
	 */
	public static Vector<File> getRecursiveFiles(File directory, FileFilter filter) {
		Vector<File> result = new Vector<File>();
		File[] files = directory.listFiles();
		if (files == null)
			return result;
		for (File file : files) {
			if (file.isDirectory()) {
				result.addAll(getRecursiveFiles(file, filter));
			} else if (file.isFile() && (filter == null || filter.accept(file))) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * A new, not yet created directory directly under baseDirectory/temp.
	 */
	public static File getTempDir(File baseDirectory) {
		File tempRoot = new File(baseDirectory, "temp");
		File tempDir;
		do {
			tempDir = new File(tempRoot, UUID.randomUUID().toString());
		} while (tempDir.exists());
		return tempDir;
	}

	/**
	 * A file name in the directory that does not exist yet.
	 */
	public static File getTempFile(File directory) {
		File tempFile;
		do {
			tempFile = new File(directory, UUID.randomUUID().toString() + ".tmp");
		} while (tempFile.exists());
		return tempFile;
	}

	/**
	 * Deletes files through the deleter and then the emptied directories.
	 * 
	 * @return true if the file or directory is gone afterwards
	 */
	public static boolean recursiveDelete(File file, IDelete deleter) {
		try {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						recursiveDelete(child, deleter);
					}
				}
				file.delete();
			} else if (file.exists()) {
				deleter.deleteFile(file);
			}
		} catch (Exception e) {
			return false;
		}
		return !file.exists();
	}

	/**
	 * Zip archive holding the data as its one entry, null on error.
	 */
	public static byte[] zip(byte[] data, String entryName) {
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ZipOutputStream zOut = new ZipOutputStream(bOut);
			zOut.putNextEntry(new ZipEntry(entryName));
			zOut.write(data);
			zOut.closeEntry();
			zOut.close();
			return bOut.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Content of the first entry of the zip archive.
	 */
	public static byte[] unZip(byte[] zipped) throws IOException {
		ZipInputStream zIn = new ZipInputStream(new ByteArrayInputStream(zipped));
		if (zIn.getNextEntry() == null)
			throw new IOException("Empty zip archive");
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		dumpInputOutputStream(zIn, bOut);
		zIn.close();
		return bOut.toByteArray();
	}

	/**
	 * Adds the file, or every file below the directory, as entries named base/name (name alone for
	 * a null base). A missing file or directory adds nothing.
	 */
	public static void zipDir(File fileOrDirectory, String base, ZipOutputStream zOut) throws IOException {
		if (!fileOrDirectory.exists())
			return;
		String name = base == null ? fileOrDirectory.getName() : base + "/" + fileOrDirectory.getName();
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null) {
				for (File child : children) {
					zipDir(child, name, zOut);
				}
			}
		} else {
			zOut.putNextEntry(new ZipEntry(name));
			try (InputStream in = new FileInputStream(fileOrDirectory)) {
				dumpInputOutputStream(in, zOut);
			}
			zOut.closeEntry();
		}
	}
}
