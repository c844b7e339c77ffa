package com.velnenor.profiles;

/**
 * Factory for {@link ProfilesController} instances.
 */
public class ProfilesControllerFactory {

    /**
     * Create and return a new instance of {@link ProfilesController}
     * 
     * @return a new {@link ProfilesController}
     */
    public static ProfilesController createInstance() {
        ProfilesController profilesController = new ProfilesController();

        return profilesController;
    }
}
