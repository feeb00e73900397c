// Stand-in for the Zendesk support SDK (not the real SDK, no server here): settings one support
// screen hands to another.
package zendesk.configurations;

public interface Configuration {
}
