/*
 * A binding that only stores the module provider it is given.
 */
package ad.render;

public final class ProviderHolder implements ProviderBinding {

  public final ModuleProvider provider;

  public ProviderHolder(ModuleProvider provider) {
    this.provider = provider;
  }

}
