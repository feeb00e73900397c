// Stand-in for the Zendesk support SDK (not the real SDK, no server here): one support ticket.
// Tests add them with Support.INSTANCE.addRequest.
package zendesk.support;

public final class Request {
    private final String id;
    private final String subject;

    public Request(String id, String subject) {
        this.id = id;
        this.subject = subject;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "Request{id=" + id + ", subject=" + subject + "}";
    }
}
