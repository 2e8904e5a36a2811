/*
 * Holds an immutable symbol record: its code, three transcriptions and a vowel flag.
 */
package unnamed;

/**
 * An ARPAbet symbol with three transcriptions of it; vowel marks the vowels.
 */
public class Phoneme {
    public final String code;
    public final String ipa;
    public final String british;
    public final String american;
    public final boolean vowel;

    public Phoneme(String code, String ipa, String british, String american, boolean vowel) {
        this.code = code;
        this.ipa = ipa;
        this.british = british;
        this.american = american;
        this.vowel = vowel;
    }
}
