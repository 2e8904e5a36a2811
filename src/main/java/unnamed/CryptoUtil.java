/*
 * Static helpers. decrypt reads an IV header, then streams the rest through AES. downloadToFolder
 * and copyStreamToFolder save HTTP or other streams as files. decode maps pronunciation symbols
 * through a phoneme table. All byte copying goes through the private copy loop, which closes
 * neither stream; each caller decides what gets closed.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream, file and text helpers: the content backup's cipher, downloads and copies into the cache
 * folders, and ARPAbet to IPA.
 */
public class CryptoUtil {

    /**
     * The backup is AES-256/CBC with PKCS5 padding. The key is the SHA-256 of the given text, and
     * the first 16 bytes of the stream are the IV.
     */
    public static void decrypt(String key, InputStream in, OutputStream out) throws Exception {
        byte[] iv = new byte[16];
        int read = 0;
        // read may return fewer bytes than asked for, so the loop repeats until all 16 have
        // arrived; for example, reads of 10 and then 6 bytes fill the IV.
        while (read < iv.length) {
            int n = in.read(iv, read, iv.length - read);
            if (n < 0) {
                throw new IOException("The backup is shorter than its IV");
            }
            read += n;
        }
        // Hashing the text always gives a 32-byte key, whatever the text's length, which selects
        // AES-256.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        // The cipher stream decrypts as copy reads from it; neither in nor out is closed here.
        copy(new CipherInputStream(in, cipher), out);
    }

    /**
     * Takes a start value from System.nanoTime and returns the nanoseconds elapsed since then.
     */
    public static long elapsedNanos(long startNanos) {
        return System.nanoTime() - startNanos;
    }

    /**
     * Turns space-separated ARPAbet symbols into one transcription: mode 1 the IPA column, 2 the
     * British one and any other the American one. A symbol missing from the table is kept as it is.
     */
    public static String decode(ArrayList<Phoneme> table, String arpabet, int mode) {
        StringBuilder result = new StringBuilder();
        // The input is trimmed, then split on runs of whitespace: " HH AH0 " becomes HH and AH0,
        // whose values are joined with no separator. An empty input yields one empty symbol and an
        // empty result.
        for (String symbol : arpabet.trim().split("\\s+")) {
            String sound = symbol;
            // A linear search: the first table entry with a matching code wins.
            for (Phoneme phoneme : table) {
                if (phoneme.code.equals(symbol)) {
                    sound = mode == 1 ? phoneme.ipa : mode == 2 ? phoneme.british : phoneme.american;
                    break;
                }
            }
            result.append(sound);
        }
        return result.toString();
    }

    /**
     * Fetches the URL into the folder under the last part of its path.
     */
    public static void downloadToFolder(String urlString, String folder) throws IOException {
        // HttpURLConnection follows same-protocol redirects by default, and getURL after the
        // response returns the final URL. The file name therefore comes from the address that
        // actually served the file.
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + urlString);
            }
            String path = connection.getURL().getPath();
            // For example, the path /media/clip.mp4 gives clip.mp4. A path that ends in a slash or
            // is empty gives an empty name.
            copyStreamToFolder(connection.getInputStream(), folder, path.substring(path.lastIndexOf('/') + 1));
        } finally {
            // The connection is disconnected in finally, so it is released on errors as well.
            connection.disconnect();
        }
    }

    /**
     * Writes the stream into folder/fileName, making the folder if needed, and closes the stream.
     */
    public static void copyStreamToFolder(InputStream in, String folder, String fileName) throws IOException {
        // The result of mkdirs is ignored; if the folder cannot be made, opening the output file
        // throws instead.
        new File(folder).mkdirs();
        // The given stream is taken into try-with-resources, so it is closed along with the output
        // even if copying fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            copy(input, out);
        }
    }

    /**
     * Starts all the animators in the set at the same time.
     */
    public static void playTogether(AnimatorSet set, List<Animator> animators) {
        set.playTogether(animators);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at the end of the stream; it may return fewer bytes than the buffer
        // holds, so only len bytes are written.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
