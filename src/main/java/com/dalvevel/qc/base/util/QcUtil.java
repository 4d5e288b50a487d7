/*
 * Static helpers for copying files, building and unpacking zip archives, MD5 and hex encoding,
 * joining strings, paths and URLs, formatting timestamps, and password-based string encryption.
 * The public encrypt and decrypt pair rest on private layers: getRawKey turns a seed and a salt
 * into an AES key, the byte-level encrypt or decrypt runs AES-CBC with a leading IV, and
 * buffer2Hex and hex2Buffer carry the bytes as text. zipFile walks a tree through
 * getFileAndDirectory, while unzipFile checks each entry path it keeps with resolveInside before
 * writing. Both zip methods can report progress to an optional IProcessUpdater as a total and a
 * running count.
 */
package com.dalvevel.qc.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no instance state: every member is static.
 */
public class QcUtil {
    /**
     * Chunk size, in bytes, for each stream read loop in this class.
     */
    public static final int BUFFER_READ_SIZE = 8192;
    /**
     * Length in bytes of the IV that the private encrypt prepends and the private decrypt reads
     * back.
     */
    private static final int AES_BLOCK_SIZE = 16;
    /**
     * Salt length in bytes, which appears as the first 32 hex characters of an encrypted string.
     */
    private static final int KEY_SALT_SIZE = 16;
    /**
     * PBKDF2 iteration count; it is not stored with the data, so changing it stops earlier
     * encrypted strings from decrypting.
     */
    private static final int KEY_ITERATIONS = 10000;

    /**
     * Returns the MD5 digest of the whole array as 32 lowercase hex characters.
     */
    public static String getMd5Sum(byte[] buffer) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("md5");
        md.update(buffer);
        return buffer2Hex(md.digest());
    }

    /**
     * Hashes only the bytes each read returned and stops at end of stream; the stream is left open
     * at its end, so callers must close it or reopen it to read again.
     */
    public static String getMd5Sum(InputStream is) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("md5");
        byte[] buffer = new byte[BUFFER_READ_SIZE];
        int nCount = 0;
        while ((nCount = is.read(buffer)) != -1)
            md.update(buffer, 0, nCount);

        return buffer2Hex(md.digest());
    }

    /**
     * Throws when src is absent or a directory, and creates any missing parent folders of dest.
     * With checkMd5 and an existing dest, the copy is skipped when both hashes match; otherwise
     * dest is overwritten.
     */
    public static void copyFile(String src, String dest, boolean checkMd5) throws Exception {
        final File srcFile = new File(src);
        FileOutputStream destOut = null;
        FileInputStream srcIn = null, destIn = null;
        if (!srcFile.exists() || srcFile.isDirectory())
            throw new Exception(String.format("source file %s does not exist.", src));

        final File destFile = new File(dest), parent = new File(destFile.getParent());
        if (!parent.exists() && !parent.mkdirs())
            throw new Exception(String.format("failed to create folder %s.", parent.getAbsolutePath()));

        final byte[] buffer = new byte[BUFFER_READ_SIZE];
        try {
            srcIn = new FileInputStream(srcFile);
            if (destFile.exists() && checkMd5) {
                // Skip the copy when the destination already has identical content.
                destIn = new FileInputStream(destFile);
                if (getMd5Sum(srcIn).equals(getMd5Sum(destIn)))
                    return;

                // Hashing consumed srcIn, so the source is reopened to copy from its start; destIn
                // is closed and nulled so the finally block does not close it again.
                srcIn.close();
                srcIn = new FileInputStream(srcFile);
                destIn.close();
                destIn = null;
            }

            destOut = new FileOutputStream(destFile);
            int count;
            while ((count = srcIn.read(buffer)) != -1)
                destOut.write(buffer, 0, count);
        } finally {
            // Also runs on the early return above, closing both hash streams.
            if (srcIn != null)
                srcIn.close();

            if (destOut != null)
                destOut.close();

            if (destIn != null)
                destIn.close();
        }
    }

    /**
     * Null elements add nothing but keep their delimiters, so {"a", null, "b"} with "," gives
     * "a,,b"; an empty array gives "". The delimiter must not be null, since its length is read
     * first.
     */
    public static String joinString(String[] array, String delimiter) {
        final int delimiterLength = delimiter.length();
        if (array.length == 0)
            return "";
        else if (array.length == 1)
            return array[0] == null ? "" : array[0];

        // The first pass sizes the buffer exactly: for {"ab", "c"} with ", " it counts 2 + 2 + 1 =
        // 5.
        int i;
        int length = 0;
        for (i = 0; i < array.length; ++i) {
            if (array[i] != null)
                length += array[i].length();

            if (i < array.length - 1)
                length += delimiterLength;
        }

        StringBuffer result = new StringBuffer(length);
        for (i = 0; i < array.length; ++i) {
            if (array[i] != null)
                result.append(array[i]);

            if (i < array.length - 1)
                result.append(delimiter);
        }
        return result.toString();
    }

    // The encrypted text starts with the random salt that its key was derived with.
    public static String encrypt(String seed, String clearText) throws Exception {
        // A fresh salt per call makes the same seed and text encrypt differently each time; the
        // hex result is salt, IV, then ciphertext, so a 5-byte text gives 16 + 16 + 16 bytes, or
        // 96 hex characters.
        final byte[] salt = new byte[KEY_SALT_SIZE];
        new SecureRandom().nextBytes(salt);
        final byte[] rawKey = getRawKey(seed, salt);
        // getBytes here and new String in decrypt both use the platform default charset.
        final byte[] result = encrypt(rawKey, clearText.getBytes());
        return buffer2Hex(salt) + buffer2Hex(result);
    }

    /**
     * The first KEY_SALT_SIZE bytes rebuild the key, and the rest, IV followed by ciphertext, go
     * to the byte-level decrypt.
     */
    public static String decrypt(String seed, String encryptedText) throws Exception {
        final byte[] buffer = hex2Buffer(encryptedText);
        final byte[] rawKey = getRawKey(seed, Arrays.copyOf(buffer, KEY_SALT_SIZE));
        final byte[] result = decrypt(rawKey, Arrays.copyOfRange(buffer, KEY_SALT_SIZE, buffer.length));
        return new String(result);
    }

    /**
     * Joins with the platform's file separator; File collapses a trailing separator on parent, so
     * "a/" and "b" give "a/b".
     */
    public static String joinPath(String parent, String child) throws Exception {
        return new File(parent, child).toString();
    }

    /**
     * Adds a slash only when parent lacks a trailing one: "base" and "x" give "base/x", as does
     * "base/".
     */
    public static String joinUrl(String parent, String child) {
        if (parent.endsWith("/"))
            return String.format("%s%s", parent, child);
        else
            return String.format("%s/%s", parent, child);
    }

    /**
     * Returns file followed by everything beneath it, depth first, with each directory listed
     * before its contents; a plain file yields a one-element list.
     */
    public static List<File> getFileAndDirectory(File file) {
        List<File> files = new LinkedList<File>();
        files.add(file);
        if (file.isDirectory()) {
            final File[] listed = file.listFiles();
            for (File f : listed)
                files.addAll(getFileAndDirectory(f));
        }
        return files;
    }

    /**
     * Writes one zip entry per regular file under file, or for file alone; directories produce no
     * entries, so empty directories are not stored. After each file the updater, if given,
     * receives the list size and a running index that also counts the skipped directories.
     */
    public static void zipFile(File file, File zipFile, IProcessUpdater updater) throws IOException {
        byte[] buffer;
        int readLength;
        FileInputStream in = null;
        ZipOutputStream zos = null;

        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            final List<File> files = getFileAndDirectory(file);
            buffer = new byte[BUFFER_READ_SIZE];
            final File parent = file.getParentFile();
            final String parentPrefix = parent == null ? "" : parent.getPath();
            // parentPathLength also covers the separator after the parent: zipping /data/logs
            // gives prefix /data, so 5 + 1 = 6 and /data/logs/a.txt becomes logs/a.txt; with
            // parent / the separator is already counted.
            int parentPathLength = parentPrefix.length();

            // Entry names are relative to the parent of the zipped file.
            if (!parentPrefix.isEmpty() && !parentPrefix.endsWith(File.separator))
                ++parentPathLength;

            int fileIndex = 0;
            for (File f : files) {
                if (f.isDirectory()) {
                    ++fileIndex;
                    continue;
                }

                // Entry names keep the platform separator that f.getPath() returns.
                zos.putNextEntry(new ZipEntry(f.getPath().substring(parentPathLength)));

                in = new FileInputStream(f);
                while ((readLength = in.read(buffer)) != -1)
                    zos.write(buffer, 0, readLength);

                // Closed and nulled per file, so the finally block only closes a stream left open
                // by a failed read.
                in.close();
                in = null;
                ++fileIndex;
                if (updater != null)
                    updater.updateCurrentValue(files.size(), fileIndex);
            }
        } finally {
            if (in != null)
                in.close();

            if (zos != null)
                zos.close();
        }

    }

    /**
     * Extracts entries whose names start with zipEntryPath, which must not be null, into directory
     * with that prefix removed; an empty zipEntryPath keeps every entry. Existing files are kept
     * unless overrideExistingFile is set, but they still count as progress.
     */
    public static void unzipFile(File zipFile, File directory, String zipEntryPath, boolean overrideExistingFile, IProcessUpdater updater) throws Exception {
        FileOutputStream destOut = null;
        InputStream entryIn = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            final Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
            final byte[] buffer = new byte[BUFFER_READ_SIZE];
            int i = 0, entryIndex = 0;
            // Starts at the number of entries and drops by one per skipped entry, so the total
            // passed to the updater can shrink during the run.
            int totalCount = zip.size();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                String entryPath = entry.getName();

                // Only entries under zipEntryPath are extracted, with that prefix stripped.
                if (zipEntryPath.length() != 0) {
                    // With zipEntryPath "app/", entry app/lib/x.jar becomes lib/x.jar, while
                    // data/app/y gives index 5, not 0, and is skipped.
                    final int pos = entryPath.indexOf(zipEntryPath);
                    if (pos != 0) {
                        --totalCount;
                        continue;
                    }

                    entryPath = entryPath.substring(zipEntryPath.length());
                }

                // resolveInside throws before anything is written when the entry path would land
                // outside directory, as ../x would.
                final File parentDir = resolveInside(directory, entryPath).getParentFile();
                if (!parentDir.exists() && !parentDir.mkdirs())
                    throw new Exception(String.format("Failed to create directory %s", parentDir.getPath()));

                if (entry.isDirectory()) {
                    // Its parent was created just above, so a single mkdir is enough.
                    final File dirToCreate = new File(directory, entryPath);
                    if (!dirToCreate.exists() && !dirToCreate.mkdir())
                        throw new Exception(String.format("Failed to create directory %s", dirToCreate.getPath()));

                    ++entryIndex;
                    if (updater != null)
                        updater.updateCurrentValue(totalCount, entryIndex);
                    continue;
                }

                // Opened before the existence check, so the skip branch below must close it
                // itself.
                entryIn = zip.getInputStream(entry);

                final File target = new File(directory, entryPath);
                if (!overrideExistingFile && target.exists()) {
                    ++entryIndex;
                    if (updater != null)
                        updater.updateCurrentValue(totalCount, entryIndex);

                    entryIn.close();
                    continue;
                }

                // Reached only when overriding or when target is absent, so any existing file is
                // replaced.
                destOut = new FileOutputStream(target);

                while ((i = entryIn.read(buffer)) != -1)
                    destOut.write(buffer, 0, i);

                ++entryIndex;
                if (updater != null)
                    updater.updateCurrentValue(totalCount, entryIndex);

                destOut.close();
                entryIn.close();
            }
        } finally {
            if (destOut != null)
                destOut.close();

            if (entryIn != null)
                entryIn.close();

            if (zip != null)
                zip.close();
        }
    }

    /**
     * Returns directory joined with entryPath after checking, on canonical paths with . and ..
     * resolved, that the result is directory itself or lies below it. The separator added to
     * basePrefix stops a sibling such as /out2 from passing as inside /out.
     */
    private static File resolveInside(File directory, String entryPath) throws IOException {
        final File target = new File(directory, entryPath);
        final String base = directory.getCanonicalPath();
        final String path = target.getCanonicalPath();
        final String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(basePrefix))
            throw new IOException(String.format("Entry %s is outside of directory %s", entryPath, directory.getPath()));

        return target;
    }

    /**
     * Uses the default time zone and locale; a new formatter per call means no formatter instance
     * is shared between threads.
     */
    public static String getDateString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String getNowDateString() {
        return getDateString(new Date());
    }

    // Derives a 128-bit AES key from the seed and a salt with PBKDF2.
    private static byte[] getRawKey(String seed, byte[] salt) throws Exception {
        // The same seed and salt always give the same key, which is why encrypt stores the salt
        // beside the data.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, KEY_ITERATIONS, 128)).getEncoded();
    }

    // The encrypted bytes start with the random IV that they were encrypted with.
    private static byte[] encrypt(byte[] rawKey, byte[] clearText) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Initialised without an IV, so the cipher generates a random one that getIV then returns.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        final byte[] iv = cipher.getIV(), encrypted = cipher.doFinal(clearText);
        // copyOf zero-fills iv out to the full length, and arraycopy then writes the ciphertext
        // into that tail.
        final byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    /**
     * Expects the layout from encrypt: a 16-byte IV, then ciphertext starting at offset
     * AES_BLOCK_SIZE.
     */
    private static byte[] decrypt(byte[] rawKey, byte[] encryptedText) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(encryptedText, 0, AES_BLOCK_SIZE));
        return cipher.doFinal(encryptedText, AES_BLOCK_SIZE, encryptedText.length - AES_BLOCK_SIZE);
    }

    private static String buffer2Hex(byte[] buffer, int offset, int length) {
        // Each byte becomes two hex characters, so the capacity is length doubled.
        StringBuffer sb = new StringBuffer(length << 1);
        for (int i = offset, end = offset + length; i < end; i++)
            appendHexPair(buffer[i], sb);

        return sb.toString();
    }

    private static String buffer2Hex(byte[] buffer) {
        return buffer2Hex(buffer, 0, buffer.length);
    }

    /**
     * Parses pairs of hex digits in either case; "ff" becomes 255, which byteValue narrows to -1.
     * An odd length throws here, and a non-hex pair throws NumberFormatException from
     * Integer.valueOf.
     */
    public static byte[] hex2Buffer(String hexString) throws Exception {
        if (hexString.length() % 2 != 0)
            throw new Exception(String.format("Invalid hexString %s", hexString));

        int bufferLength = hexString.length() >> 1;
        byte[] buffer = new byte[bufferLength];
        for (int i = 0; i < bufferLength; i++) {
            buffer[i] = Integer.valueOf(hexString.substring(i << 1, (i + 1) << 1), 16).byteValue();
        }
        return buffer;
    }

    private static void appendHexPair(byte value, StringBuffer sb) {
        // Masking before the shift keeps a negative byte's sign extension out of the index: 0xA5
        // gives indexes 10 then 5 and appends "a5".
        sb.append(HEX_DIGITS[(value & 0xF0) >> 4]);
        sb.append(HEX_DIGITS[value & 0xF]);
    }

    /**
     * Lowercase digits, so every hex string this class produces is lowercase.
     */
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
