// Stand-in for the Zendesk support SDK (not the real SDK, no server here): where the providers
// are found.
package zendesk.support;

/**
 * The SDK's store also gives helpCenterProvider and uploadProvider; this one gives only
 * requestProvider.
 */
public interface ProviderStore {
    RequestProvider requestProvider();
}
