/*
 * Packager module, marked as a service, with an empty managed-modes list.
 */
package packager;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ServiceMarker;

@ManagedModes
@ServiceMarker
@ModuleId("packager")
public class PackagerPlugin extends PackagerModule {
}
