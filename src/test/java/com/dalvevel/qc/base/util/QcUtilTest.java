/*
 * Checks QcUtil's file, archive and text helpers against files in a JUnit temporary folder. write,
 * read and zip build fixtures there, and each test asserts on the resulting files, bytes or
 * strings. isOpen inspects this process's open descriptors under /proc to prove that unzipping
 * closes its archive, so that check only works on Linux.
 */
package com.dalvevel.qc.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QcUtilTest {

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * Parent folders are made first, so nested paths such as out/same.txt can be written directly.
	 */
	private File write(String path, String text) throws IOException {
		File file = new File(m_Folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Arguments come in name, content pairs: element i names an entry and element i+1 fills it.
	 * Every call writes the same test.zip.
	 */
	private File zip(String... namesAndTexts) throws IOException {
		File zip = new File(m_Folder.getRoot(), "test.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zos.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}

	@Test
	public void md5OfBytesAndOfAStream() throws Exception {
		byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", QcUtil.getMd5Sum(abc));
		// The byte-array and stream overloads must agree on the same digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", QcUtil.getMd5Sum(new ByteArrayInputStream(abc)));
	}

	@Test
	public void copySkipsAnIdenticalFileAndReplacesAnother() throws Exception {
		File src = write("src.txt", "new");
		File same = write("out/same.txt", "new");
		// A timestamp of 0 on the identical target shows afterwards whether copyFile left it alone
		// or rewrote the same bytes.
		same.setLastModified(0);
		File other = write("out/other.txt", "old");

		QcUtil.copyFile(src.getPath(), same.getPath(), true);
		QcUtil.copyFile(src.getPath(), other.getPath(), true);
		// The destination's parent folders do not exist yet, so copyFile has to create them.
		QcUtil.copyFile(src.getPath(), new File(m_Folder.getRoot(), "made/dir/new.txt").getPath(), true);

		assertEquals(0, same.lastModified());
		assertEquals("new", read(other));
		assertEquals("new", read(new File(m_Folder.getRoot(), "made/dir/new.txt")));
		try {
			// A missing source must throw, with a message containing does not exist.
			QcUtil.copyFile(new File(m_Folder.getRoot(), "missing").getPath(), other.getPath(), true);
			fail("a missing source was copied");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("does not exist"));
		}
	}

	@Test
	public void unzipTakesTheEntriesUnderThePrefixWithoutItAndClosesTheZip() throws Exception {
		File zip = zip("assets/a.txt", "a", "assets/sub/b.txt", "b", "res/c.txt", "c");
		File out = m_Folder.newFolder("out");
		QcUtil.unzipFile(zip, out, "assets", false, null);

		assertEquals("a", read(new File(out, "a.txt")));
		assertEquals("b", read(new File(out, "sub/b.txt")));
		assertFalse(new File(out, "res").exists());
		assertFalse(new File(out, "c.txt").exists());
		// If unzipFile left its archive open, the zip would still be listed among the open
		// descriptors.
		assertFalse(isOpen(zip));
	}

	/** Whether this process holds the file open: Linux lists each open file under /proc/self/fd. */
	private static boolean isOpen(File file) throws IOException {
		// Each entry here is a symlink to an opened file; the comparison uses the real path so
		// that a symlinked temp folder still matches.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				if (Files.isSymbolicLink(fd) && Files.readSymbolicLink(fd).equals(file.toPath().toRealPath()))
					return true;
			}
		}
		return false;
	}

	@Test
	public void unzipKeepsExistingFilesUnlessToldToOverride() throws Exception {
		File zip = zip("assets/a.txt", "zipped");
		File kept = write("out/a.txt", "local");
		// With override false the local text survives; the second call, with true, replaces it.
		QcUtil.unzipFile(zip, kept.getParentFile(), "assets", false, null);
		assertEquals("local", read(kept));

		QcUtil.unzipFile(zip, kept.getParentFile(), "assets", true, null);
		assertEquals("zipped", read(kept));
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
		// After assets is stripped, the entry climbs two levels from deep/out to the temp root
		// itself. The call must throw and leave no evil.txt there.
		File zip = zip("assets/../../evil.txt", "x");
		File out = m_Folder.newFolder("deep", "out");
		try {
			QcUtil.unzipFile(zip, out, "assets", true, null);
			fail("an entry outside the folder was written");
		} catch (IOException e) {
			assertFalse(new File(m_Folder.getRoot(), "evil.txt").exists());
		}
	}

	@Test
	public void zipNamesEntriesFromTheZippedFolder() throws Exception {
		write("game/a.txt", "a");
		write("game/sub/b.txt", "b");
		File zip = new File(m_Folder.getRoot(), "game.zip");
		// Entry names start with the zipped folder's own name, giving game/sub/b.txt rather than
		// sub/b.txt.
		QcUtil.zipFile(new File(m_Folder.getRoot(), "game"), zip, null);

		try (ZipFile zf = new ZipFile(zip)) {
			assertEquals(2, zf.size());
			assertEquals("b", new String(zf.getInputStream(zf.getEntry("game/sub/b.txt")).readAllBytes(),
					StandardCharsets.UTF_8));
			assertTrue(zf.getEntry("game/a.txt") != null);
		}
		// A single file becomes one entry named after it; pom.xml is read from the working
		// directory, so the project root.
		QcUtil.zipFile(new File("pom.xml"), zip, null);
		try (ZipFile zf = new ZipFile(zip)) {
			assertTrue(zf.getEntry("pom.xml") != null);
		}
	}

	@Test
	public void joinStringsPathsAndUrls() throws Exception {
		assertEquals("", QcUtil.joinString(new String[0], "/"));
		// A null item counts as an empty string: one null alone gives an empty result, and a null
		// between a and c leaves two separators side by side.
		assertEquals("", QcUtil.joinString(new String[] { null }, "/"));
		assertEquals("a//c", QcUtil.joinString(new String[] { "a", null, "c" }, "/"));
		assertEquals("a" + File.separator + "b", QcUtil.joinPath("a", "b"));
		assertEquals("http://h/x", QcUtil.joinUrl("http://h", "x"));
		// joinUrl adds a slash only when the base lacks one, so both bases give the same URL.
		assertEquals("http://h/x", QcUtil.joinUrl("http://h/", "x"));
	}

	@Test
	public void hexParsesPairsAndRefusesAnOddLength() throws Exception {
		// Each pair of hex digits becomes one byte in either letter case: 0a is 10, and FF is -1
		// as a signed byte.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, QcUtil.hex2Buffer("0aFF"));
		try {
			QcUtil.hex2Buffer("abc");
			fail("an odd-length hex string was parsed");
		} catch (Exception e) {
			assertEquals("Invalid hexString abc", e.getMessage());
		}
	}

	@Test
	public void dateStringHasA24HourClock() {
		// Hour 21 must print as 21, not 09, and single-digit minutes and seconds must be
		// zero-padded.
		Calendar afternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 21, 5, 9);
		assertEquals("2026-12-17 21:05:09", QcUtil.getDateString(afternoon.getTime()));
	}
}
