/*
 * Initializer whose constructor takes the Application but does nothing with it.
 */
package unnamed;

import android.app.Application;

public class AppInitializer extends BaseInitializer {
    public AppInitializer(Application application) {}
}
