/* Routes of the wallet: balance, withdrawal, bank cards, points finance and the pay password. */
package backend;

class WalletRoutes {

    static void register(BackendServer server) {
    }
}
