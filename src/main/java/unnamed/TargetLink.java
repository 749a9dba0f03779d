package unnamed;

/**
 * A spawner's link to another node: its name, then the node.
 */
public final class TargetLink {
	public Object target;
}
