/* Routes of orders: confirm, pay, my orders, logistics, after-sale and reviews. */
package backend;

class OrderRoutes {

    static void register(BackendServer server) {
    }
}
