/*
 * Runs once when the app process starts and opens the movie repository with the application
 * context, before any activity is created.
 */
package ir.elsarix;

import android.app.Application;

import unnamed.MovieRepository;

/**
 * Opens the app's databases before any screen reads them.
 */
public class ElsarixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MovieRepository.init(this);
    }
}
