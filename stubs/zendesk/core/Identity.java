// Stand-in for the Zendesk support SDK (not the real SDK, no server here): who the user is
// towards the support desk.
package zendesk.core;

public interface Identity {
}
