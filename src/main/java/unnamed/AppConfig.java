/*
 * One shared instance holds the settings; verbose is a final field set to false.
 */
package unnamed;

/**
 * The app's build settings; verbose turns on detailed logging.
 */
public class AppConfig {
    public static final AppConfig instance = new AppConfig();
    public final boolean verbose = false;

    public static AppConfig getInstance() {
        return instance;
    }
}
