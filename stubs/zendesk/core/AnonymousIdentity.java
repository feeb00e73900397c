// Stand-in for the Zendesk support SDK (not the real SDK, no server here): an identity made with its
// Builder. Nothing here reads the name or email, so they are not kept.
package zendesk.core;

public final class AnonymousIdentity implements Identity {
    private AnonymousIdentity() {
    }

    public static final class Builder {
        public Builder withNameIdentifier(String name) {
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
