// Stand-in (stubs/) for the native reading SDK's check of a PDF's user password: the standard security
// handler, revisions 2 to 4 (RC4 and MD5), as the PDF reference describes it. It tells a right password from a
// wrong one and decrypts nothing.
package rmsdk.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PdfPassword {
    private static final String STRING = "(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)";
    /** the padding that fills a password to 32 bytes */
    private static final byte[] PAD = {
            (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
            (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
            (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
            (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};

    private PdfPassword() {
    }

    private static String value(String dictionary, String key, String pattern) {
        Matcher m = Pattern.compile("/" + key + "\\s*" + pattern).matcher(dictionary);
        return m.find() ? m.group(1) : null;
    }

    /** whether the password (null: none given) is the user password of the file's encryption dictionary */
    static boolean opens(String encrypt, String file, String password) throws java.io.IOException {
        int revision = Integer.parseInt(value(encrypt, "R", "(\\d+)"));
        String length = value(encrypt, "Length", "(\\d+)");
        String id = value(file, "ID", "\\[\\s*" + STRING);
        if (revision < 2 || revision > 4 || id == null) throw new java.io.IOException(Book.PROTECTED);
        byte[] owner = Book.pdfBytes(value(encrypt, "O", STRING)), user = Book.pdfBytes(value(encrypt, "U", STRING));
        int permissions = Integer.parseInt(value(encrypt, "P", "(-?\\d+)"));
        int n = revision == 2 ? 5 : (length == null ? 40 : Integer.parseInt(length)) / 8;
        try {
            // the file key: the padded password, the owner entry, the permissions and the first file id
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(padded(password == null ? "" : password));
            md5.update(owner);
            md5.update(new byte[]{(byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16), (byte) (permissions >> 24)});
            md5.update(Book.pdfBytes(id));
            if (revision == 4 && encrypt.matches("(?s).*/EncryptMetadata\\s*false.*")) md5.update(new byte[]{-1, -1, -1, -1});
            byte[] key = Arrays.copyOf(md5.digest(), n);
            for (int i = 0; revision >= 3 && i < 50; i++) key = Arrays.copyOf(md5.digest(key), n);
            // the user entry that this key gives, compared with the file's
            if (revision == 2) return Arrays.equals(rc4(key, PAD), Arrays.copyOf(user, 32));
            md5.update(PAD);
            byte[] check = rc4(key, md5.digest(Book.pdfBytes(id)));
            for (int i = 1; i <= 19; i++) {
                byte[] round = key.clone();
                for (int j = 0; j < round.length; j++) round[j] ^= i;
                check = rc4(round, check);
            }
            return Arrays.equals(check, Arrays.copyOf(user, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] padded(String password) {
        byte[] p = password.getBytes(StandardCharsets.ISO_8859_1), out = new byte[32];
        int k = Math.min(32, p.length);
        System.arraycopy(p, 0, out, 0, k);
        System.arraycopy(PAD, 0, out, k, 32 - k);
        return out;
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
