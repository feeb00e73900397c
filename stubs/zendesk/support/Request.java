// Stand-in for the Zendesk support SDK (not the real SDK, no server here): one support ticket.
// Tests add them with Support.INSTANCE.addRequest; nothing reads their fields.
package zendesk.support;

/**
 * The SDK's Request carries id, subject and status with getters; this one carries nothing.
 */
public final class Request {
    Request() {
    }
}
