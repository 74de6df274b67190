package torn.util;

/**
 * A source of resources for ResourceManager; pools are asked in order and the first one that
 * answers serves the resource.
 */
public interface ResourcePool {

    /**
     * Returns the resource of the given type and id, or null when this pool cannot serve it.
     */
    public Object getResource(String type, String id);
}
