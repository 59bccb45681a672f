/* Routes of messages, notices, friends and chat. */
package backend;

class MessageRoutes {

    static void register(BackendServer server) {
    }
}
