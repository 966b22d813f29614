package unnamed;

import com.google.firebase.components.Component;

public class VersionComponents {

  public static Component<?> createComponent(
      String componentName, String version) {
    // Passes a ComponentDefinition of the name and version, with ComponentDefinition.class, to
    // intoSet.
    return Component.intoSet(
        ComponentDefinition.create(componentName, version),
        ComponentDefinition.class);
  }
}
