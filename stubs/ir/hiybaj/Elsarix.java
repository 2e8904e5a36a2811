package ir.hiybaj;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the messaging and sign-in service's client, which no registry serves. It makes no
 * network call: it answers as the service would from what it is given. The service's side (the
 * codes it has issued, the connection, the live session) is static, so every instance is the one
 * client; the signed-in session is kept in the session file it is given.
 *
 * The verification code it issues is written to its log (the log path given to initiation), where
 * a person trying the app reads it.
 *
 * Answers: 0 done, -1 failed (not initiated, or no live session), -2 no such session,
 * -4 invalid phone number, -5 not connected, -6 refused (no name, or no code issued for the
 * number), -7 WRONG_SIX_DIGITS.
 */
public class Elsarix {
    public static final int WRONG_SIX_DIGITS = -7;

    static final Object lock = new Object();
    static final Map<String, String> issuedCodes = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static String logPath;
    static boolean connected;
    /** Account of the live session, or null. */
    static String sessionAccount;

    /** Prepares the client's store and log; their folders are made as needed. */
    public int initiation(String dbPath, String logPath) {
        if (!makeParent(dbPath) || !makeParent(logPath))
            return -1;
        synchronized (lock) {
            Elsarix.logPath = logPath;
        }
        log("initiation: store " + dbPath);
        return 0;
    }

    public int connect() {
        synchronized (lock) {
            if (logPath == null)
                return -1;
            connected = true;
        }
        log("connect: connected");
        return 0;
    }

    /**
     * Issues a six-digit code for +phonePrefix phoneNumber (a ten-digit national number) and
     * writes it to the log.
     */
    public int requestCode(String phonePrefix, String phoneNumber, String name) {
        String account = phonePrefix + phoneNumber;
        String code;
        synchronized (lock) {
            if (!connected)
                return -5;
            if (!phonePrefix.matches("[0-9]{1,3}") || !phoneNumber.matches("[0-9]{10}"))
                return -4;
            if (name == null || name.trim().isEmpty())
                return -6;
            code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            issuedCodes.put(account, code);
        }
        log("Verification code for +" + account + " (" + name.trim() + "): " + code);
        return 0;
    }

    /**
     * Checks the code last issued for the number. On success the session (account and name) is
     * written to sessionPath and becomes the live session.
     */
    public int verifyRegistrationCode(String phonePrefix, String phoneNumber, String code, String name, String sessionPath) {
        String account = phonePrefix + phoneNumber;
        synchronized (lock) {
            if (!connected)
                return -5;
            String issued = issuedCodes.get(account);
            if (issued == null)
                return -6;
            if (!issued.equals(code)) {
                log("verifyRegistrationCode: WRONG_SIX_DIGITS for +" + account);
                return WRONG_SIX_DIGITS;
            }
            if (!makeParent(sessionPath))
                return -6;
            try {
                Files.write(new File(sessionPath).toPath(), (account + "\n" + name + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return -6;
            }
            issuedCodes.remove(account);
            sessionAccount = account;
        }
        log("verifyRegistrationCode: +" + account + " registered");
        return 0;
    }

    /** Resumes the session saved in sessionPath for account. */
    public int resumeSession(String account, String sessionPath, String dbPath) {
        makeParent(dbPath);
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(sessionPath).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log("resumeSession: no session in " + sessionPath);
            return -2;
        }
        synchronized (lock) {
            if (lines.isEmpty() || !lines.get(0).equals(account))
                return -2;
            if (!connected)
                return -1;
            sessionAccount = account;
        }
        log("resumeSession: +" + account);
        return 0;
    }

    /** Serves the live session until it ends (logout) or the calling thread is interrupted. */
    public int messageLoop() {
        synchronized (lock) {
            while (connected && sessionAccount != null) {
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /** Ends the live session on the service's side. */
    public int logout() {
        String account;
        synchronized (lock) {
            if (!connected)
                return -5;
            if (sessionAccount == null)
                return -1;
            account = sessionAccount;
            sessionAccount = null;
            lock.notifyAll();
        }
        log("logout: +" + account);
        return 0;
    }

    static boolean makeParent(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent.isDirectory() || parent.mkdirs();
    }

    static void log(String line) {
        String path;
        synchronized (lock) {
            path = logPath;
        }
        if (path == null)
            return;
        try (PrintWriter out = new PrintWriter(new FileWriter(path, true))) {
            out.println(new Date() + " Elsarix: " + line);
        } catch (IOException e) {
            System.err.println("Elsarix: cannot write the log " + path + ": " + e);
        }
    }
}
