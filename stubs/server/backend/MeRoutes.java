/* Routes of the me tab: profile, settings, addresses, collections and the daily sign-in. */
package backend;

class MeRoutes {

    static void register(BackendServer server) {
    }
}
