/*
 * An empty final class that declares no members or behaviour.
 */
package javascript.engine;

public final class EngineDefaults {

}
