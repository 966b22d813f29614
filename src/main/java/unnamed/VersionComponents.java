package unnamed;

import com.google.firebase.components.w4zGfgACeio0;

public class VersionComponents {

  public static w4zGfgACeio0<?> createComponent(
      String componentName, String version) {
    // Passes a ComponentDefinition of the name and version, with ComponentDefinition.class, to
    // CgmUTnvoZcduHbZhJ7LHRScKDG5Ul.
    return w4zGfgACeio0.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(
        ComponentDefinition.create(componentName, version),
        ComponentDefinition.class);
  }
}
