// Stand-in for the Zendesk support SDK (not the real SDK, no server here): settings one support
// screen hands to another; carried in an Intent, hence Serializable.
package zendesk.configurations;

import java.io.Serializable;

public interface Configuration extends Serializable {
}
