/*
 * Holds one module entry built by TrackingStore.fetchModules; its three public fields are what
 * Gson writes to and reads from preferences.
 */
package app.tracking;

public class ModuleInfo {

    public String id;
    public String pageName;
    public String parentId;

    public void setId(String id) {
        this.id = id;
    }

    // The name itself is not kept.
    public void setName(String name) {
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
