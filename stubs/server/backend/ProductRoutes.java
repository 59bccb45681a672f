/* Routes of products: detail, comments, categories, search, news and the scanner's codes. */
package backend;

class ProductRoutes {

    static void register(BackendServer server) {
    }
}
